/*
 * UISpec4J test that starts the application's main class, checks the main window title and opens
 * Archive, Recent Activity, expecting a dialog with that text that OK closes.
 */
package melmeren.gui;

import melmeren.main.MelmeRenStarter;

import org.uispec4j.UISpecTestCase;
import org.uispec4j.Window;
import org.uispec4j.interception.BasicHandler;
import org.uispec4j.interception.MainClassAdapter;
import org.uispec4j.interception.WindowInterceptor;

public class TestStartMelmeren extends UISpecTestCase {
    public void testOpeningAppAndCheckout() throws Exception {
        Window window = getMainWindow();
        window.assertTitleContains("MelmeRen - MindMap Mode");

        WindowInterceptor
                .init(window.getMenuBar().getMenu("Archive").getSubMenu("Recent Activity").triggerClick())
                .process(BasicHandler.init()
                        .assertContainsText("Recent Activity")
                        .triggerButtonClick("OK"))
                .run();
    }

    @Override
    protected void setUp() throws Exception {
        // The adapter launches the main class with these arguments when the test first asks for
        // the main window.
        String[] args = new String[1];
        args[0] = "Test";

        setAdapter(new MainClassAdapter(MelmeRenStarter.class, args));
    }
}
