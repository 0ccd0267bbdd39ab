/*
 * Checks the form that StatisticHandler posts to a StatisticServer when cleanUp runs. Each
 * scenario is a public static method started through ChildJvm.run. installData sets the
 * statistic.url property to that server's URL and builds the install data the handler reads.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;

import com.izforge.izpack.GUIPrefs;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.panels.FinishPanel;
import com.izforge.izpack.panels.HTMLHelloPanel;
import com.izforge.izpack.panels.TreePacksPanel;

import java.util.Map;

import org.junit.Test;

import stubs.statistics.StatisticServer;
import testsupport.ChildJvm;

/** Each check runs in a JVM of its own: IzPack allows one install data object a JVM. */
public class StatisticHandlerTest {

    @Test
    public void cleanUpPostsPanelsInOrderAndPacks() throws Exception {
        ChildJvm.run(StatisticHandlerTest.class, "postPanelsAndPacks");
    }

    @Test
    public void unreadableConfigJsonStillPosts() throws Exception {
        ChildJvm.run(StatisticHandlerTest.class, "postWithUnreadableConfigJson");
    }

    public static void postPanelsAndPacks() throws Exception {
        StatisticServer server = new StatisticServer(0);
        InstallData idata = installData(server);
        // From these packs, the form must get comp_MainComponent set to CCServlet and comp_Manual
        // set to true, and no entry for the hidden Doc_Guides.
        idata.selectedPacks.add(pack("CCServletRoot", false));
        idata.selectedPacks.add(pack("Doc_Manual", false));
        idata.selectedPacks.add(pack("Doc_Guides", true));
        StatisticHandler handler = new StatisticHandler(idata);
        HTMLHelloPanel hello = new HTMLHelloPanel(null, idata);
        // Activations are recorded in order by simple class name, repeats included. A help
        // activation adds Help: before the panel name.
        handler.notifyPanelActivation(hello);
        handler.notifyHelpActivation(hello);
        handler.notifyPanelActivation(new TreePacksPanel(null, idata));
        handler.notifyPanelActivation(hello);
        handler.notifyPanelActivation(new FinishPanel(null, idata));

        handler.cleanUp();

        // cleanUp sends exactly one form here.
        assertEquals(1, server.getForms().size());
        Map<String, String> form = server.getForms().get(0);
        assertEquals("HTMLHelloPanel,Help:HTMLHelloPanel,TreePacksPanel,HTMLHelloPanel,FinishPanel", form.get("ClickSequence"));
        assertEquals("CCServlet", form.get("comp_MainComponent"));
        assertEquals("true", form.get("comp_Manual"));
        assertEquals(null, form.get("comp_Guides"));
        // CCVersion is copied from the APP_VER variable set in installData.
        assertEquals("1.2", form.get("CCVersion"));
    }

    public static void postWithUnreadableConfigJson() throws Exception {
        StatisticServer server = new StatisticServer(0);
        InstallData idata = installData(server);
        // ADD_TO_CONFIG holds JSON cut off after its first key. cleanUp must still post, with
        // opt_Statistic set to CC Setup.
        idata.setVariable("ADD_TO_CONFIG", "{\"adhoc.enabled\": ");

        new StatisticHandler(idata).cleanUp();

        assertEquals("CC Setup", server.getForms().get(0).get("opt_Statistic"));
    }

    private static InstallData installData(StatisticServer server) {
        // Headless mode has to be set before AWT starts, because the test constructs panels with
        // no parent window.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("statistic.url", server.getUrl());
        InstallData idata = new InstallData() { };
        idata.guiPrefs = new GUIPrefs();
        idata.setVariable("APP_VER", "1.2");
        return idata;
    }

    private static Pack pack(String id, boolean hidden) {
        Pack pack = new Pack(id, id, "", null, null, false, true, false, null, true);
        pack.setHidden(hidden);
        return pack;
    }
}
