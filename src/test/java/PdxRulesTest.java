/*
 * Runs the container rules on .pdx archives that pdx() zips from the shared test folder. The same
 * (regex, replacement) pairs are applied to every file in it, catalog included, and a pair counts
 * as matched once it changes any one file. NAME gives the archive the catalog's own name. Other
 * archive names, or rewrites of PDX_TYPE, the audience letter, ABLOCKs, FILE entries, MIME types
 * and versions, lead to the other findings. One test writes a changed resource file into the
 * temporary folder that run passes to init.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The rules on PDX containers: the catalog (index.xml), the files in the container and the PDX_INFO SDG.
 */
public class PdxRulesTest extends RuleTestBase
{
    /**
     * ROOT plus .pdx, so the archive name matches the catalog SHORT-NAME and
     * pc019CatalogIsNamedAfterThePdx finds nothing.
     */
    private static final String NAME = ROOT + ".pdx";
    /**
     * Start of a FILE entry with the java-archive MIME type under ROOT; each use appends the rest
     * of the path.
     */
    private static final String FILE = "<FILE MIME-TYPE=\"application/java-archive\">" + ROOT;

    @Test
    public void pc009AblockIsNamedAfterItsFile() throws Exception
    {
        assertEquals(ids("BMW_PC_009-01"), run(new BMW_PC_009(), pdx(NAME)));
        // The plain ODX files from allOdx("") make no container, and no id is reported.
        assertEquals(ids(), run(new BMW_PC_009(), allOdx("")));
    }

    @Test
    public void pc013ContainerHoldsTheConfiguredFiles() throws Exception
    {
        assertEquals(ids(), run(new BMW_PC_013(), pdx(NAME)));
        // The lazy (?s) match drops the UNCHANGED ABLOCK of each DLC, VIS and COMPARAM odx file.
        // $1 keeps the ECU1_JOBS jar FILE and puts two more FILE entries after it. FLASH's MIME
        // type x-odx becomes xml, and the test report and release notes get other extensions.
        assertEquals(ids("BMW_PC_013-04", "BMW_PC_013-05", "BMW_PC_013-06", "BMW_PC_013-07", "BMW_PC_013-08",
                         "BMW_PC_013-09"),
                     run(new BMW_PC_013(), pdx(NAME,
                         "(?s)<ABLOCK UPD=\"UNCHANGED\"><SHORT-NAME>odx_(DLC|VIS|COMPARAM)_odx.*?</ABLOCK>", "",
                         "(ECU1_JOBS.jar.001_000_000</FILE>)", "$1" + FILE + "/javajobs/ECU3_JOBS.jar.001_000_000</FILE>"
                         + FILE + "/swe/BTLD_0000AAAA.msr.001_000_000</FILE>",
                         "x-odx(\">[^<]*FLASH)", "xml$1", "test_report.txt", "test_report.doc",
                         "release_notes\\.txt", "release_notes.pdf")));
        // After the ABLOCKs are dropped, one odx file is left where two are required.
        assertEquals("Only \"1\" files are matching pattern \"[A-Za-z0-9_]+\\.odx\" in directory \"odx\", "
                     + "there must be at least \"2\".", text("BMW_PC_013-07"));
        assertEquals("Wrong MIME-TYPE for file \"odx/FLASH.odx\" in index.xml (CC). (found: application/xml, "
                     + "expected: application/x-odx)", text("BMW_PC_013-09"));
        // no file at all matches the pattern of odx
        assertEquals(ids("BMW_PC_013-03", "BMW_PC_013-07"), run(new BMW_PC_013(), pdx(NAME,
            "(?s)<ABLOCK UPD=\"UNCHANGED\"><SHORT-NAME>odx_.*?</ABLOCK>", "")));
        // The pattern above removes every UNCHANGED odx_ ABLOCK, so the count is 0 and -03 comes
        // with -07.
        assertTrue(text("BMW_PC_013-07").startsWith("Only \"0\" files are matching"));
        // a configured directory without file-list allows no file
        Files.writeString(tmp.getRoot().toPath().resolve("BMW_PC_013.xml"), Files.readString(
            Path.of("src/main/resources/BMW_PC_013.xml")).replaceAll("(?s)(doc</dir-name>.*?)<file-list>.*?</file-list>", "$1"));
        // init receives tmp's root, so this run sees the resource copy written there, without the
        // file-list after the doc dir-name; TemporaryFolder is new for each test, so the copy
        // reaches no other test.
        assertEquals(ids("BMW_PC_013-06", "BMW_PC_013-06", "BMW_PC_013-06"), run(new BMW_PC_013(), pdx(NAME)));
    }

    @Test
    public void pc013ContainerTypeAudienceAndShortName() throws Exception
    {
        // ILEVEL becomes COMPONENT in every file, wherever >ILEVEL< occurs.
        assertEquals(ids("BMW_PC_013-01", "BMW_PC_013-03", "BMW_PC_013-04"),
                     run(new BMW_PC_013(), pdx(NAME, ">ILEVEL<", ">COMPONENT<")));
        assertEquals("Mandatory directory \"swe\" not found in PDX.", text("BMW_PC_013-03"));
        // ROOT has E at index 15, the audience letter; replacing _E_001_000_000< with
        // _A_001_000_000< in every file gives -06.
        assertEquals(ids("BMW_PC_013-06"), run(new BMW_PC_013(), pdx(NAME, "_E_001_000_000<", "_A_001_000_000<")));
        assertEquals(ids("BMW_PC_013-10"), run(new BMW_PC_013(), pdx(NAME, ">ILEVEL<", ">TOOL<")));
        // an I-level SHORT-NAME too short to hold the audience
        assertEquals(ids("BMW_PC_013-01", "BMW_PC_013-06"), run(new BMW_PC_013(), pdx(NAME, ">" + ROOT + "<", ">F001_12<")));
        // F001_12 has only 7 characters, so index 15 lies past its end, which gives -01 and -06.
        // With the PDX_TYPE SD deleted, only -10 appears, as it does for TOOL.
        assertEquals(ids("BMW_PC_013-10"), run(new BMW_PC_013(), pdx(NAME, "<SD SI=\"PDX_TYPE\">ILEVEL</SD>", "")));
    }

    @Test
    public void pc014JobJarsAreInTheContainer() throws Exception
    {
        assertEquals(ids("BMW_PC_014-01", "BMW_PC_014-02"), run(new BMW_PC_014(), pdx(NAME)));
        assertEquals("CLASS is not allowed as SYNTAX of PROG-CODE.", text("BMW_PC_014-01"));
        assertEquals("The file \"ECU2_JOBS.jar\" is not in the PDX-Container.", text("BMW_PC_014-02"));
    }

    @Test
    public void pc016VersionPartsUpTo255() throws Exception
    {
        assertEquals(ids("BMW_PC_016-01"), run(new BMW_PC_016(), pdx(NAME)));
        // The middle version part, 256, is over 255.
        assertEquals("The version information of the file \"" + ROOT + "/javajobs/ECU2-JOBS.jar.001_256_000\" is not correct.",
                     text("BMW_PC_016-01"));
    }

    @Test
    public void pc017FileNamesAndExtensions() throws Exception
    {
        assertEquals(ids("BMW_PC_017-02"), run(new BMW_PC_017(), pdx(NAME)));
        // Upper-case .ODX adds -01, while a name with no extension, below, keeps only -02.
        assertEquals(ids("BMW_PC_017-01", "BMW_PC_017-02"), run(new BMW_PC_017(), pdx(NAME, "/DLC.odx<", "/DLC.ODX<")));
        // a file without extension
        assertEquals(ids("BMW_PC_017-02"), run(new BMW_PC_017(), pdx(NAME, "/DLC.odx<", "/DLC<")));
    }

    @Test
    public void pc019CatalogIsNamedAfterThePdx() throws Exception
    {
        assertEquals(ids(), run(new BMW_PC_019(), pdx(NAME)));
        // Any name other than NAME gives -01, and the text shows F001__12_03 as the name expected
        // for F001-12.03.pdx.
        assertEquals(ids("BMW_PC_019-01"), run(new BMW_PC_019(), pdx("F001-12.03.pdx")));
        assertEquals("The SHORT-NAME \"" + ROOT + "\" of the index.xml (CC) is not set according to the PDX-Filename "
                     + "\"F001__12_03\"", text("BMW_PC_019-01"));
    }

    @Test
    public void pc020PdxInfoSdgFollowsThePattern() throws Exception
    {
        assertEquals(ids(), run(new BMW_PC_020(), pdx(NAME)));
        // The ILEVEL SD is replaced by PDX_TYPE ILEVEL, an ECU SD and an empty VERSION SDG, and
        // every >001_000_000< becomes >1.0<, which fails the version pattern quoted in -03.
        assertEquals(ids("BMW_PC_020-01", "BMW_PC_020-02", "BMW_PC_020-03", "BMW_PC_020-04", "BMW_PC_020-06"),
                     run(new BMW_PC_020(), pdx(NAME, "<SD SI=\"ILEVEL\">F001_12_03_500</SD>",
                         "<SD SI=\"PDX_TYPE\">ILEVEL</SD><SD SI=\"ECU\">ECU1</SD>"
                         + "<SDG><SDG-CAPTION><SHORT-NAME>VERSION</SHORT-NAME></SDG-CAPTION></SDG>",
                         ">001_000_000<", ">1.0<")));
        assertEquals("The pattern \"[0-9]{3}_[0-9]{3}_[0-9]{3}\" for the element does not match.", text("BMW_PC_020-03"));
        assertEquals("A required element for the SDG \"PDX_INFO\" does not exist. \"ILEVEL\"", text("BMW_PC_020-01"));
        assertEquals(ids("BMW_PC_020-04", "BMW_PC_020-05"), run(new BMW_PC_020(), pdx(NAME, ">ILEVEL<", ">COMPONENT<")));
        // The greedy (?s).* removes the ADMIN-DATA, which holds the PDX_INFO SDG, and only -07 is
        // left.
        assertEquals(ids("BMW_PC_020-07"), run(new BMW_PC_020(), pdx(NAME, "(?s)<ADMIN-DATA>.*</ADMIN-DATA>", "")));
    }

    @Test
    public void pc023SweFilesAreReferencedByFlashdata() throws Exception
    {
        assertEquals(ids("BMW_PC_023-02"), run(new BMW_PC_023(), pdx(NAME)));
        assertEquals("The PDX contains unreferenced SWE-Files \"[SWFL_0000BBBB.bsw]\".", text("BMW_PC_023-02"));
        String missing = "\\*/BTLD_0000AAAA.msr.\\*";
        // In the two runs below, an UNUSED swe ABLOCK placed first holds CCCC, alone and then
        // after DDDD, and in both only -02 remains.
        assertEquals(ids("BMW_PC_023-01", "BMW_PC_023-02"), run(new BMW_PC_023(), pdx(NAME, missing, "*/BTLD_0000CCCC.msr.*")));
        // not reported when its ABLOCK is unused
        assertEquals(ids("BMW_PC_023-02"), run(new BMW_PC_023(), pdx(NAME, missing, "*/BTLD_0000CCCC.msr.*",
            "<ABLOCKS>", "<ABLOCKS><ABLOCK UPD=\"UNUSED\"><SHORT-NAME>swe</SHORT-NAME><FILES><FILE>" + ROOT
            + "/swe/BTLD_0000CCCC.msr.001_000_000</FILE></FILES></ABLOCK>")));
        // nor when it is not the first file of that ABLOCK
        assertEquals(ids("BMW_PC_023-02"), run(new BMW_PC_023(), pdx(NAME, missing, "*/BTLD_0000CCCC.msr.*",
            "<ABLOCKS>", "<ABLOCKS><ABLOCK UPD=\"UNUSED\"><SHORT-NAME>swe</SHORT-NAME><FILES><FILE>" + ROOT
            + "/swe/BTLD_0000DDDD.msr.001_000_000</FILE><FILE>" + ROOT
            + "/swe/BTLD_0000CCCC.msr.001_000_000</FILE></FILES></ABLOCK>")));
    }
}
