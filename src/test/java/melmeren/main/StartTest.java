package melmeren.main;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import melmeren.ArchiveGui;

/** The program starts, logs the seeded admin in and shows the full Archive menus. */
public class StartTest {

	@Test
	public void startShowsTheArchiveMenusForTheRole() throws Exception {
		MelmeRen frame = ArchiveGui.program();
		assertTrue(frame.getTitle().contains("MelmeRen - MindMap Mode"));
		List<String> archive = ArchiveGui.menuLabels(frame, "Archive");
		assertTrue(archive.toString(), archive.contains("Checkout...") && archive.contains("Commit..."));
		assertTrue(archive.contains("Project: Default Project"));
		assertTrue(ArchiveGui.menuLabels(frame, "System Admin").contains("Add Client..."));
	}
}
