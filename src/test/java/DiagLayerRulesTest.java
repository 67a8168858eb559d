/*
 * Runs rules on administrative data and diagnostic layers through RuleTestBase against the shared
 * test data. Each test first runs a rule on the four unchanged ODX files from allOdx("") and
 * checks the sorted ids and some message texts. It then runs the rule on copies rewritten by
 * (regex, replacement) pairs to reach the other findings. A copy made by odx(...) and passed alone
 * is the whole storage, so findings that rest on any other file drop out of that run. The last
 * test reuses one storage and the same rule objects for two runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tsystems.odx.V201.OdxDataStorage;

import org.junit.Test;

/**
 * The rules on administrative data and on diagnostic layers.
 */
public class DiagLayerRulesTest extends RuleTestBase
{
    @Test
    public void ob002DocRevisionNeedsTeamMemberLabelAndReasons() throws Exception
    {
        assertEquals(ids("BMW_OB_002-01", "BMW_OB_002-04"), run(new BMW_OB_002(), allOdx("")));
        assertEquals("No TEAM-MEMBER-REF found for DOC-REVISION \"001.256.000\"", text("BMW_OB_002-01"));
        // (?s) lets .*? cross lines; the lazy match deletes the text from the REVISION-LABEL
        // 001.256.000 through the first following </MODIFICATIONS> and puts a bare DATE there,
        // which on FLASH.odx alone gives -01, -02 and -03.
        assertEquals(ids("BMW_OB_002-01", "BMW_OB_002-02", "BMW_OB_002-03"), run(new BMW_OB_002(), odx("FLASH.odx",
            "(?s)<REVISION-LABEL>001.256.000</REVISION-LABEL>.*?</MODIFICATIONS>", "<DATE>2008</DATE>")));
    }

    @Test
    public void ob005TeamMemberNeedsLongNameAndDepartment() throws Exception
    {
        assertEquals(ids("BMW_OB_005-02"), run(new BMW_OB_005(), allOdx("")));
        assertTrue(text("BMW_OB_005-02").contains("\"TM_2\""));
        assertEquals(ids("BMW_OB_005-01", "BMW_OB_005-02"), run(new BMW_OB_005(), odx("FLASH.odx",
            "<LONG-NAME>Team member two</LONG-NAME>", "")));
    }

    @Test
    public void on021RevisionLabelsAreUniqueVersions() throws Exception
    {
        // the DOC-REVISIONS of FLASH.odx follow a comment
        assertEquals(ids("BMW_ON_021-03"), run(new BMW_ON_021(), allOdx("")));
        // The pairs apply in order to the same text. The first turns 001.256.000 into 001.000.000,
        // closes that revision and opens a new one labelled 1.0. The second keeps the opening tag
        // through $1 and puts a DOC-REVISION holding only a DATE first. The unescaped dots in
        // 001.256.000 match any character.
        assertEquals(ids("BMW_ON_021-01", "BMW_ON_021-02", "BMW_ON_021-04"), run(new BMW_ON_021(), odx("FLASH.odx",
            "001.256.000", "001.000.000</REVISION-LABEL></DOC-REVISION><DOC-REVISION><REVISION-LABEL>1.0",
            "(<DOC-REVISIONS>)", "$1<DOC-REVISION><DATE>2007</DATE></DOC-REVISION>")));
        assertEquals("REVISION-LABEL 001.000.000 is not unique", text("BMW_ON_021-04"));
    }

    @Test
    public void ob007BaseVariantNeedsVariantIdentification() throws Exception
    {
        assertEquals(ids("BMW_OB_007-01"), run(new BMW_OB_007(), allOdx("")));
        // In the runs below, $1 keeps ECU2's SHORT-NAME and a PARENT-REFS to BV_ECU1 follows it;
        // the READ-to-IDENT pair renames every <SHORT-NAME>READ</SHORT-NAME> in DLC.odx, since
        // replaceAll changes each match.
        assertEquals("No DIAG-SERVICE of DIAGNOSTIC-CLASS \"VARIANTIDENTIFICATION\" found in BASE-VARIANT \"ECU2\"",
                     text("BMW_OB_007-01"));
        // ECU2 inherits the identification of ECU1
        assertEquals(ids(), run(new BMW_OB_007(), odx("DLC.odx",
            "(<SHORT-NAME>ECU2</SHORT-NAME>)", "$1<PARENT-REFS><PARENT-REF ID-REF=\"BV_ECU1\"/></PARENT-REFS>")));
        // but not when it has its own service of that name
        assertEquals(ids("BMW_OB_007-01"), run(new BMW_OB_007(), odx("DLC.odx",
            "(<SHORT-NAME>ECU2</SHORT-NAME>)", "$1<PARENT-REFS><PARENT-REF ID-REF=\"BV_ECU1\"/></PARENT-REFS>",
            "<SHORT-NAME>READ</SHORT-NAME>", "<SHORT-NAME>IDENT</SHORT-NAME>")));
        // nor when its PARENT-REF does not inherit that service
        assertEquals(ids("BMW_OB_007-01"), run(new BMW_OB_007(), odx("DLC.odx",
            "(<SHORT-NAME>ECU2</SHORT-NAME>)", "$1<PARENT-REFS><PARENT-REF ID-REF=\"BV_ECU1\"><NOT-INHERITED-DIAG-COMMS>"
            + "<NOT-INHERITED-DIAG-COMM><DIAG-COMM-SNREF SHORT-NAME=\"IDENT\"/></NOT-INHERITED-DIAG-COMM>"
            + "</NOT-INHERITED-DIAG-COMMS></PARENT-REF></PARENT-REFS>")));
    }

    @Test
    public void ob020DiagCommsNeedFunctClassRefs() throws Exception
    {
        assertEquals(ids("BMW_OB_020-01", "BMW_OB_020-02"), run(new BMW_OB_020(), allOdx("")));
        assertTrue(text("BMW_OB_020-01").contains("\"READ\"") && text("BMW_OB_020-02").contains("\"JOB_BAD\""));
        // The greedy (?s).* spans from the first <COMPARAM-SPEC to the last </COMPARAM-SPEC>, and
        // a MULTIPLE-ECU-JOB MJ with no FUNCT-CLASS-REFS takes its place; with COMPARAM.odx alone
        // in the storage, the findings on READ and JOB_BAD do not appear and only -03 is left.
        assertEquals(ids("BMW_OB_020-03"), run(new BMW_OB_020(), odx("COMPARAM.odx", "(?s)<COMPARAM-SPEC.*</COMPARAM-SPEC>",
            "<MULTIPLE-ECU-JOB-SPEC><SHORT-NAME>MEJ</SHORT-NAME><MULTIPLE-ECU-JOBS><MULTIPLE-ECU-JOB ID=\"M\">"
            + "<SHORT-NAME>MJ</SHORT-NAME></MULTIPLE-ECU-JOB></MULTIPLE-ECU-JOBS></MULTIPLE-ECU-JOB-SPEC>")));
    }

    @Test
    public void ob049SingleEcuJobNeedsUnicodeErrorParams() throws Exception
    {
        assertEquals(ids("BMW_OB_049-01", "BMW_OB_049-02"), run(new BMW_OB_049(), allOdx("")));
        assertEquals("The DIAG-CODED-TYPE/BASE-DATA-TYPE of the NEG-OUTPUT-PARAM \"ERROR_DESC\" is wrong.",
                     text("BMW_OB_049-02"));
        // The removal below keeps group 1, from JOB_BAD's SHORT-NAME to its first </PROG-CODES>,
        // and drops the rest up to the first </NEG-OUTPUT-PARAMS>; run keeps duplicate ids after
        // sorting, so -01 is listed three times.
        assertEquals("The SINGLE-ECU-JOB \"JOB_BAD\" has no NEG-OUTPUT-PARAM with the SHORT-NAME \"ERROR_SEVERITY\".",
                     text("BMW_OB_049-01"));
        // a job without any NEG-OUTPUT-PARAMS misses all three
        assertEquals(ids("BMW_OB_049-01", "BMW_OB_049-01", "BMW_OB_049-01"), run(new BMW_OB_049(), odx("DLC.odx",
            "(?s)(JOB_BAD</SHORT-NAME>.*?</PROG-CODES>).*?</NEG-OUTPUT-PARAMS>", "$1")));
    }

    @Test
    public void ob060EcuVariantPatternsOfABaseVariantAreUnique() throws Exception
    {
        assertEquals(ids("BMW_OB_060-01"), run(new BMW_OB_060(), allOdx("")));
        assertTrue(text("BMW_OB_060-01").contains("\"ECU1_V2\" and \"ECU1_V1\""));
        // The named group v2 keeps the text from ECU1_V2< to its first EXPECTED-VALUE tag, and the
        // 1 right after it becomes 2, so the patterns no longer match each other and nothing is
        // reported.
        assertEquals(ids(), run(new BMW_OB_060(), odx("DLC.odx", "(?s)(?<v2>ECU1_V2<.*?<EXPECTED-VALUE>)1", "${v2}2")));
        // the equal pattern is the second of ECU1_V2
        assertEquals(ids("BMW_OB_060-01"), run(new BMW_OB_060(), odx("DLC.odx", "(?s)(ECU1_V2<.*?<ECU-VARIANT-PATTERNS>)",
            "$1<ECU-VARIANT-PATTERN><MATCHING-PARAMETERS><MATCHING-PARAMETER><EXPECTED-VALUE>2</EXPECTED-VALUE>"
            + "<DIAG-COMM-SNREF SHORT-NAME=\"IDENT\"/><OUT-PARAM-IF-SNREF SHORT-NAME=\"VARIANT\"/>"
            + "</MATCHING-PARAMETER></MATCHING-PARAMETERS></ECU-VARIANT-PATTERN>")));
        // equal patterns of ECU-VARIANTs of different BASE-VARIANTs
        assertEquals(ids(), run(new BMW_OB_060(), odx("DLC.odx",
            "(ECU1_V2</SHORT-NAME>\\s*<PARENT-REFS><PARENT-REF ID-REF=\")BV_ECU1", "$1BV_ECU2")));
    }

    @Test
    public void onceARunRulesStartAgainAfterReset() throws Exception
    {
        OdxDataStorage storage = new OdxDataStorage(allOdx(""));
        BMW_OB_013 ob013 = new BMW_OB_013();
        BMW_OB_060 ob060 = new BMW_OB_060();
        BMW_OB_046 ob046 = new BMW_OB_046();
        // Each pass calls init, execute on every document and reset, so any finding or element a
        // rule still held after reset would change the ids of the second pass.
        for (int i = 0; i < 2; i++) {
            // The same ids that ob013ConnectorRefersToOneEcuVariantOnce expects on the unchanged
            // data.
            assertEquals(ids("BMW_OB_013-02", "BMW_OB_013-03"), run(ob013, storage));
            assertEquals(ids("BMW_OB_060-01"), run(ob060, storage));
            assertEquals(ids("BMW_OB_046-01"), run(ob046, storage));
        }
    }
}
