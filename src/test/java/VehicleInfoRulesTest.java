/*
 * Checks ten rules on VEHICLE-INFORMATION-SPECs, their logical links and the COMPARAM-SPEC, with
 * one test method per rule. Each assertion runs a new rule instance and compares what run returns
 * with ids(...). Where a message text matters, the text call comes right after the run that
 * produced it. The string arguments after a file name use regular-expression syntax, such as (?s),
 * lookahead and $1 group references.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules on VEHICLE-INFO-SPECs, their logical links and the COMPARAM-SPEC.
 */
public class VehicleInfoRulesTest extends RuleTestBase
{
    /**
     * Its part before _DIRECT, F001_12_03_500, is the name that the BMW_OB_014-02 message must
     * quote and that the ON_003 and ON_005 patterns rename.
     */
    private static final String DIRECT = "F001_12_03_500_DIRECT";

    @Test
    public void ob014VehicleInformationsForGatewayAndDirectAccess() throws Exception
    {
        assertEquals(ids(), run(new BMW_OB_014(), allOdx("")));
        assertEquals(ids("BMW_OB_014-02"), run(new BMW_OB_014(), odx("VIS.odx", DIRECT, "F001_DIRECT")));
        assertTrue(text("BMW_OB_014-02").contains("\"F001_12_03_500\""));
        // The (?s) flag lets the dot cross line ends, and the lazy .*? stops at the first closing
        // tag. So the pattern spans one VEHICLE-INFORMATION whose SHORT-NAME is DIRECT, and its
        // replacement is empty.
        assertEquals(ids("BMW_OB_014-01"), run(new BMW_OB_014(), odx("VIS.odx",
            "(?s)<VEHICLE-INFORMATION>\\s*<SHORT-NAME>" + DIRECT + ".*?</VEHICLE-INFORMATION>", "")));
        // The replacement closes the element after the SHORT-NAME F001_DIRECT and opens a second
        // VEHICLE-INFORMATION named F001_X, which is expected to give only BMW_OB_014-03.
        assertEquals(ids("BMW_OB_014-03"), run(new BMW_OB_014(), odx("VIS.odx", DIRECT,
            "F001_DIRECT</SHORT-NAME></VEHICLE-INFORMATION><VEHICLE-INFORMATION><SHORT-NAME>F001_X")));
    }

    @Test
    public void on005VehicleInformationsAreNamedAfterTheSpec() throws Exception
    {
        assertEquals(ids(), run(new BMW_ON_005(), allOdx("")));
        assertEquals(ids("BMW_ON_005-02"), run(new BMW_ON_005(), odx("VIS.odx", DIRECT, "F001_DIRECT")));
        // The group keeps everything from VIS"> through the SHORT-NAME start tag, so only that
        // SHORT-NAME changes from F001_12_03_500 to F002_12_03_500, which is expected to add -01
        // to -02.
        assertEquals(ids("BMW_ON_005-01", "BMW_ON_005-02"), run(new BMW_ON_005(), odx("VIS.odx",
            "(VIS\">\\s*<SHORT-NAME>)F001_12_03_500", "$1F002_12_03_500")));
    }

    @Test
    public void on003SpecIsNamedAfterTheILevel() throws Exception
    {
        assertEquals(ids(), run(new BMW_ON_003(), allOdx("")));
        // Same anchor as the ON_005 case; the new name F001-12 is expected to give BMW_ON_003-01,
        // and the message must quote it.
        assertEquals(ids("BMW_ON_003-01"), run(new BMW_ON_003(), odx("VIS.odx",
            "(VIS\">\\s*<SHORT-NAME>)F001_12_03_500", "$1F001-12")));
        assertTrue(text("BMW_ON_003-01").contains("\"F001-12\""));
    }

    @Test
    public void on004SpecNeedsOemBmwAndModelYear() throws Exception
    {
        assertEquals(ids("BMW_ON_004-04"), run(new BMW_ON_004(), allOdx("VIS.odx", ">BMW<", ">AUDI<")));
        assertEquals(ids("BMW_ON_004-01"), run(new BMW_ON_004(), odx("VIS.odx",
            "(?s)<INFO-COMPONENTS>.*</INFO-COMPONENTS>", "")));
        // Swapping one info-component name for the other gives different pairs: OEM to MODEL-YEAR
        // expects -02 and -05, and the reverse, on the next line, expects -03 and -04.
        assertEquals(ids("BMW_ON_004-02", "BMW_ON_004-05"), run(new BMW_ON_004(), odx("VIS.odx", "\"OEM\"", "\"MODEL-YEAR\"")));
        assertEquals(ids("BMW_ON_004-03", "BMW_ON_004-04"), run(new BMW_ON_004(), odx("VIS.odx", "\"MODEL-YEAR\"", "\"OEM\"")));
    }

    @Test
    public void ob016BusLinksNeedBusComparams() throws Exception
    {
        assertEquals(ids("BMW_OB_016-01"), run(new BMW_OB_016(), allOdx("")));
        // The two missing COMPARAMs may be listed in either order, so the pattern accepts both
        // BUS_SPEED, BUS_CHANNELS and BUS_CHANNELS, BUS_SPEED.
        assertTrue(text("BMW_OB_016-01").matches(".*\\[BUS_(SPEED, BUS_CHANNELS|CHANNELS, BUS_SPEED)\\]"));
    }

    @Test
    public void ob017ComparamSpecHoldsTheBmwComparams() throws Exception
    {
        assertEquals(ids("BMW_OB_017-02"), run(new BMW_OB_017(), allOdx("")));
        assertEquals("The COMPARAM-SPEC \"CPS_BMW\" is missing the following COMPARAMs: \"[SWT]\".", text("BMW_OB_017-02"));
        // With the whole COMPARAMS block removed, the finding changes from -02, which names only
        // SWT as missing, to -01.
        assertEquals(ids("BMW_OB_017-01"), run(new BMW_OB_017(), odx("COMPARAM.odx", "(?s)<COMPARAMS>.*</COMPARAMS>", "")));
    }

    @Test
    public void ob046EachBaseVariantHasALogicalLink() throws Exception
    {
        assertEquals(ids("BMW_OB_046-01"), run(new BMW_OB_046(), allOdx("")));
        assertEquals("There is no LOGICAL-LINK that referes to the BASE-VARIANT \"ECU2\"", text("BMW_OB_046-01"));
    }

    @Test
    public void ob054LogicalLinkNamedByLayerAddressAndPhysicalLink() throws Exception
    {
        assertEquals(ids("BMW_OB_054-01", "BMW_OB_054-02"), run(new BMW_OB_054(), allOdx("")));
        assertTrue(text("BMW_OB_054-02").endsWith("(expected: ECU1_12_PTCAN)."));
        // Renaming ECU1_12_PTCAN to ECU1_PTCAN is expected to add BMW_OB_054-03 to the two IDs of
        // the previous run.
        assertEquals(ids("BMW_OB_054-01", "BMW_OB_054-02", "BMW_OB_054-03"),
                     run(new BMW_OB_054(), allOdx("VIS.odx", ">ECU1_12_PTCAN<", ">ECU1_PTCAN<")));
        // a DIAG_ADDRESS that is no number, one above 255, none at all
        assertEquals(ids("BMW_OB_054-01", "BMW_OB_054-04", "BMW_OB_054-04", "BMW_OB_054-05"),
                     run(new BMW_OB_054(), allOdx("VIS.odx", "(?s)<VALUE>18</VALUE>(?=.*KCAN)", "<VALUE>x1</VALUE>",
                         "<VALUE>18</VALUE>", "<VALUE>300</VALUE>",
                         "(LL_BUS_KCAN\">)", "$1<BASE-VARIANT-REF ID-REF=\"BV_ECU2\"/>")));
    }

    @Test
    public void ob094BusValuesOfLogicalLinks() throws Exception
    {
        assertEquals(ids("BMW_OB_094-01"), run(new BMW_OB_094(), allOdx("")));
        assertEquals("The LOGICAL-LINK \"ECU1_12_KCAN\" names the bus \"03\" in its COMPARAM BUS, "
                     + "but no BUS logical link of the VEHICLE-INFORMATION has this bus value.", text("BMW_OB_094-01"));
        // Shortening 02 to 2 and 0103 to 010 is expected to give -02 and -03 in place of the -01
        // about bus 03.
        assertEquals(ids("BMW_OB_094-02", "BMW_OB_094-03"), run(new BMW_OB_094(), allOdx("VIS.odx",
            "<VALUE>02</VALUE>", "<VALUE>2</VALUE>", "<VALUE>0103</VALUE>", "<VALUE>010</VALUE>")));
    }

    @Test
    public void ob095GatewaysOfALogicalLink() throws Exception
    {
        assertEquals(ids("BMW_OB_095-02"), run(new BMW_OB_095(), allOdx("")));
        assertEquals("The gateway LOGICAL-LINKs of the LOGICAL-LINK \"ECU1_12_KCAN\" of the VEHICLE-INFORMATION "
                     + "\"F001_12_03_500\" are on more than one PHYSICAL-VEHICLE-LINK.", text("BMW_OB_095-02"));
        // Pointing the reference at LL_BUS_PTCAN instead of LL_BUS_KCAN turns the expected finding
        // from BMW_OB_095-02 into BMW_OB_095-01.
        assertEquals(ids("BMW_OB_095-01"), run(new BMW_OB_095(), allOdx("VIS.odx", "\"LL_BUS_KCAN\"/>", "\"LL_BUS_PTCAN\"/>")));
    }
}
