/*
 * Runs the FLASH-document rules through RuleTestBase. Each test checks the sorted ids, and some
 * texts, that a rule reports on the four unchanged ODX files, then on FLASH.odx, sometimes with
 * DLC.odx, rewritten by (regex, replacement) pairs. allOdx("FLASH.odx", ...) swaps only that file
 * for its rewritten copy, so the other three stay in the run; odx(...) copies alone form the whole
 * storage. Every pattern must change some text or the helper throws, so a change to the test data
 * shows up there first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules on FLASH documents: sessions, data blocks, flash data, ECU-MEM-CONNECTORs.
 */
public class FlashRulesTest extends RuleTestBase
{
    @Test
    public void ob001SessionMustReferenceOneDatablockWithExternFlashdata() throws Exception
    {
        assertEquals(ids("BMW_OB_001-02"), run(new BMW_OB_001(), allOdx("")));
        assertEquals("The referenced FLASHDATA from DATABLOCK \"SES_B\" and SESSION \"SES_B\" is not of type EXTERN-FLASHDATA.",
                     text("BMW_OB_001-02"));
        // The pair adds a reference to DB_A after the one to DB_B, so the session holding it then
        // refers to two data blocks, and -01 takes the place of -02.
        assertEquals(ids("BMW_OB_001-01"), run(new BMW_OB_001(), odx("FLASH.odx",
            "<DATABLOCK-REF ID-REF=\"DB_B\"/>", "<DATABLOCK-REF ID-REF=\"DB_B\"/><DATABLOCK-REF ID-REF=\"DB_A\"/>")));
        // Deleting the DB_B reference leaves SES_B without any, which -03 reports.
        assertEquals(ids("BMW_OB_001-03"), run(new BMW_OB_001(), odx("FLASH.odx", "<DATABLOCK-REF ID-REF=\"DB_B\"/>", "")));
        assertEquals("The SESSION \"SES_B\" has no DATABLOCKREF.", text("BMW_OB_001-03"));
    }

    @Test
    public void ob006EcuVariantWithFlashNeedsPatternAndReference() throws Exception
    {
        assertEquals(ids("BMW_OB_006-02"), run(new BMW_OB_006(), allOdx("")));
        // In the two-file run below, FLASH.odx renames ECU1_V1 to ECU1_V2 and every BV_ECU1 to
        // EV_1, while in DLC.odx the lazy (?s).*? drops the first ECU-VARIANT-PATTERNS after
        // ECU1_V2's SHORT-NAME.
        assertTrue(text("BMW_OB_006-02").contains("\"ECU1_V1\""));
        // Only an EV_2 reference that closes a LAYER-REFS list becomes EV_1; with the other three
        // files unchanged, no id is left.
        assertEquals(ids(), run(new BMW_OB_006(), allOdx("FLASH.odx", "\"EV_2\"/></LAYER-REFS>", "\"EV_1\"/></LAYER-REFS>")));
        // no pattern and neither the BASE-VARIANT nor the ECU-VARIANT referenced
        assertEquals(ids("BMW_OB_006-01"), run(new BMW_OB_006(),
            odx("FLASH.odx", "<SHORT-NAME>ECU1_V1</SHORT-NAME>", "<SHORT-NAME>ECU1_V2</SHORT-NAME>", "BV_ECU1", "EV_1"),
            odx("DLC.odx", "(?s)(ECU1_V2</SHORT-NAME>.*?)<ECU-VARIANT-PATTERNS>.*?</ECU-VARIANT-PATTERNS>", "$1")));
    }

    @Test
    public void ob008FlashNeedsExactlyOneEcuMemAndConnector() throws Exception
    {
        assertEquals(ids("BMW_OB_008-04"), run(new BMW_OB_008(), allOdx("")));
        assertTrue(text("BMW_OB_008-04").contains("\"ECU1_V1\""));
        // The greedy (?s).* removes everything from the first <ECU-MEMS> to the last
        // </ECU-MEM-CONNECTORS>, and -01 and -03 replace -04.
        assertEquals(ids("BMW_OB_008-01", "BMW_OB_008-03"), run(new BMW_OB_008(), odx("FLASH.odx",
            "(?s)<ECU-MEMS>.*</ECU-MEM-CONNECTORS>", "")));
    }

    @Test
    public void ob009UnusedObjectsMustBeEmpty() throws Exception
    {
        assertEquals(ids("BMW_OB_009-03", "BMW_OB_009-04"), run(new BMW_OB_009(), allOdx("")));
        assertTrue(text("BMW_OB_009-03").contains("\"SES_B\"") && text("BMW_OB_009-04").contains("\"SES_B\""));
    }

    @Test
    public void ob011FlashdataMustBeExternWithSwePath() throws Exception
    {
        assertEquals(ids("BMW_OB_011-01"), run(new BMW_OB_011(), allOdx("")));
        // In the pattern \\* escapes the star; in the replacement the star is literal, since only
        // $ and \ are special there. The attribute becomes false and the name shrinks to
        // BTLD_AAAA, adding -02 and -04.
        assertEquals(ids("BMW_OB_011-01", "BMW_OB_011-02", "BMW_OB_011-04"), run(new BMW_OB_011(), odx("FLASH.odx",
            "\"true\">\\*/BTLD_0000AAAA", "\"false\">*/BTLD_AAAA")));
        // Three pairs change the data format and the flash data type and turn the inline DATA 00
        // into a late-bound DATAFILE; -01 is gone, and -03 and -05 appear.
        assertEquals(ids("BMW_OB_011-03", "BMW_OB_011-05"), run(new BMW_OB_011(), odx("FLASH.odx",
            "MOTOROLA-S", "INTEL-HEX", "\"INTERN-FLASHDATA\"", "\"EXTERN-FLASHDATA\"",
            "<DATA>00</DATA>", "<DATAFILE LATEBOUND-DATAFILE=\"true\">*/SWFL_0000BBBB.bsw.*</DATAFILE>")));
        // GENERIC flash files are not checked
        assertEquals(ids(), run(new BMW_OB_011(), odx("FLASH.odx", ">ECU1_V1<", ">GENERIC_ECU1<")));
    }

    @Test
    public void ob012EachSessionNeedsExactlyOneSessionDesc() throws Exception
    {
        assertEquals(ids("BMW_OB_012-01"), run(new BMW_OB_012(), allOdx("")));
        assertTrue(text("BMW_OB_012-01").contains("\"EMC_2\""));
        // The one pair ends a SESSION-DESC at a reference to SES_A and opens another, X, that
        // refers to SES_X, so nothing refers to SES_B and all four ids appear.
        assertEquals(ids("BMW_OB_012-01", "BMW_OB_012-02", "BMW_OB_012-03", "BMW_OB_012-04"),
                     run(new BMW_OB_012(), odx("FLASH.odx", "<SESSION-SNREF SHORT-NAME=\"SES_B\"/>",
                         "<SESSION-SNREF SHORT-NAME=\"SES_A\"/></SESSION-DESC><SESSION-DESC><SHORT-NAME>X</SHORT-NAME>"
                         + "<SESSION-SNREF SHORT-NAME=\"SES_X\"/>")));
        // The sessions are listed in brackets, here SES_B alone.
        assertEquals("Some SESSIONs \"[SES_B]\" don't have a referencing SESSION-DESC.", text("BMW_OB_012-04"));
    }

    @Test
    public void ob013ConnectorRefersToOneEcuVariantOnce() throws Exception
    {
        assertEquals(ids("BMW_OB_013-02", "BMW_OB_013-03"), run(new BMW_OB_013(), allOdx("")));
        // Below, dropping the EV_2 reference that follows BV_ECU1 in FLASH.odx turns -03 into -05,
        // which names EMC_1.
        assertTrue(text("BMW_OB_013-03").contains("\"ECU1_V2\""));
        // a connector that refers to no ECU-VARIANT
        assertEquals(ids("BMW_OB_013-02", "BMW_OB_013-05"), run(new BMW_OB_013(), allOdx("FLASH.odx",
            "\"BV_ECU1\"/><LAYER-REF ID-REF=\"EV_2\"/>", "\"BV_ECU1\"/>")));
        assertTrue(text("BMW_OB_013-05").contains("\"EMC_1\""));
        // Order matters: the first pair deletes the whole list holding EV_1 and EV_2, so the
        // second turns only the remaining EV_2 references into DLC_PROT, which the DLC.odx copy
        // defines as a PROTOCOL placed before BASE-VARIANTS.
        assertEquals(ids("BMW_OB_013-01", "BMW_OB_013-04", "BMW_OB_013-05"), run(new BMW_OB_013(), odx("FLASH.odx",
            "<LAYER-REFS><LAYER-REF ID-REF=\"EV_1\"/><LAYER-REF ID-REF=\"EV_2\"/></LAYER-REFS>", "",
            "<LAYER-REF ID-REF=\"EV_2\"/>", "<LAYER-REF ID-REF=\"DLC_PROT\"/>"),
            odx("DLC.odx", "<BASE-VARIANTS>",
                "<PROTOCOLS><PROTOCOL ID=\"DLC_PROT\"><SHORT-NAME>UDS</SHORT-NAME></PROTOCOL></PROTOCOLS><BASE-VARIANTS>")));
    }

    @Test
    public void on025NamesOfSessionDatablockAndFlashdataAreEqual() throws Exception
    {
        assertEquals(ids("BMW_ON_025-02"), run(new BMW_ON_025(), allOdx("")));
        assertTrue(text("BMW_ON_025-02").contains("\"SES_B\""));
        // Six pairs rename the SHORT-NAMEs and LONG-NAMEs in front of a SESSION-SNREF, a
        // FLASHDATA-REF and a DATAFORMAT, where \\s* allows whitespace before the last two. The
        // seventh deletes the LONG-NAME "Session B". -02 is gone and the other seven ids appear.
        assertEquals(ids("BMW_ON_025-01", "BMW_ON_025-03", "BMW_ON_025-04", "BMW_ON_025-05", "BMW_ON_025-06",
                         "BMW_ON_025-07", "BMW_ON_025-08"),
                     run(new BMW_ON_025(), odx("FLASH.odx", "<SHORT-NAME>SES_B</SHORT-NAME><LONG-NAME>SES_B</LONG-NAME>"
                         + "<SESSION-SNREF", "<SHORT-NAME>DESC_B</SHORT-NAME><LONG-NAME>B</LONG-NAME><SESSION-SNREF",
                         "<SHORT-NAME>SES_B</SHORT-NAME><LONG-NAME>SES_B</LONG-NAME>\\s*<FLASHDATA-REF",
                         "<SHORT-NAME>DB_B</SHORT-NAME><LONG-NAME>B</LONG-NAME><FLASHDATA-REF",
                         "<SHORT-NAME>SES_B</SHORT-NAME><LONG-NAME>SES_B</LONG-NAME>\\s*<DATAFORMAT",
                         "<SHORT-NAME>FD_B</SHORT-NAME><LONG-NAME>B</LONG-NAME><DATAFORMAT",
                         "<LONG-NAME>Session B</LONG-NAME>", "")));
        // a SESSION without DATABLOCK-REF
        assertEquals(ids("BMW_ON_025-02"), run(new BMW_ON_025(), odx("FLASH.odx", "<DATABLOCK-REF ID-REF=\"DB_B\"/>", "")));
    }

    @Test
    public void pc005ConnectorRefersToExactlyOneEcuVariant() throws Exception
    {
        assertEquals(ids("BMW_PC_005-01"), run(new BMW_PC_005(), allOdx("")));
        assertTrue(text("BMW_PC_005-01").contains("\"EMC_2\""));
        // The first pair removes every EV_2 reference, and the second then removes each LAYER-REFS
        // left holding EV_1 alone, so -02 appears twice.
        assertEquals(ids("BMW_PC_005-02", "BMW_PC_005-02"), run(new BMW_PC_005(), allOdx("FLASH.odx",
            "<LAYER-REF ID-REF=\"EV_2\"/>", "", "<LAYER-REFS><LAYER-REF ID-REF=\"EV_1\"/></LAYER-REFS>", "")));
    }
}
