/*
 * Reads every English label of the dataDictionary table, spell-checks each one with the inherited
 * JSpellChecker session, and writes each corrected label back to its row. Label ids are kept in a
 * field list in the same order as the returned labels, so main looks up the row for label i at the
 * same index i; getArchiverLabels must therefore run before any update. A database failure prints
 * the error and exits with status 1. At the end, ignored words are appended to the ignore file.
 */
import melmeren.database.ArchiveConnection;
import melmeren.database.DataBaseReader;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A spell checker class that spell check the MelmeRen Archiver
 * database in situ and corrects the text when running main().
 *
 * 
 * The class functions for the spell checker are inherited from JSpellChecker.
 * That's why there are so few functions defined here.
 *
 */

public class MelmeRenArchiverSpellChecker extends JSpellChecker {
  /**
   * Filled by getArchiverLabels in step with the labels list, so index i of each list refers to
   * the same row.
   */
  List<Integer> ids = new ArrayList<Integer>();
  private int labelId;
  /**   
   *   Return the English labels of the data dictionary, recording their ids
   */

  public List<String> getArchiverLabels() {
    ArchiveConnection c = null;
    List<String> labels = new ArrayList<String>();
    try {
      DataBaseReader.url = "jdbc:mysql://archive-db.example:3306/mm_test";
      c = ArchiveConnection.getConnection("getArchiverLabels");
      String sql = "SELECT id, label FROM dataDictionary WHERE language = 'en' ORDER BY id ASC";
      PreparedStatement ps = c.prepareStatement(sql);
      ResultSet results = ps.executeQuery();
      while (results.next()) {
        // k restarts at 1 for each row, so column 1 is the id and column 2 is the label, in the
        // order the SELECT names them.
        int k = 1;
        ids.add(results.getInt(k++));
        // The label is trimmed before it is spell-checked, so surrounding whitespace does not
        // reach the checker.
        labels.add(results.getString(k++).trim());
      }
      c.close("getMapIdClause");
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Failure getting Archiver Labels " + e);
      System.exit(1);
    }
    return labels;
  } // getArchiverLabels()

  @Override
  public List<String> getUserWordsAdded() {
    // Returns the inherited newUserWords list.
    return newUserWords;
  } // getUserWordsAdded()

  /**
   * position is an index into the labels list; a value outside 0 to ids.size()-1 throws
   * IndexOutOfBoundsException.
   */
  private int getLabelId (int position) {
     return ids.get(position);    
  } // getLabelId

  private void updateLabel(int labelId, String text) {
    ArchiveConnection c = null;
    try {
      c = ArchiveConnection.getConnection("updateLabel");
      // The id is joined into the SQL text, while the new label is bound as a parameter, so quotes
      // in the text need no escaping.
      String sql = "UPDATE dataDictionary SET label = ? WHERE id = "+labelId;
      PreparedStatement ps = c.prepareStatement(sql);
      ps.setString(1,text);
      ps.executeUpdate();
      System.out.println("Updated "+labelId+" to be '"+text+"'");
      c.close("updateLabel");
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Failure updating "+text+" in "+labelId);
      System.exit(1);
    }
  } // updateLabel

  public static void main(String[] args) {
    MelmeRenArchiverSpellChecker jsc = new MelmeRenArchiverSpellChecker();
    jsc.setOptions(4126);
    jsc.readIgnoredWords(ignoreFile);
    List<String> labels = jsc.getArchiverLabels();
    System.out.println("There is a total of " + labels.size()
                       +" text strings in the database");
    int total_misspellings = 0;
    int total_added = 0;
    int total_ignored = 0;
    int mistakes = 0;
    int k = 0;
    for (int i=0; i < labels.size(); i++) {
      String text = labels.get(i);
      mistakes = jsc.spellCheck(text);
      // Only labels with at least one misspelling are written back. A quit returns -99, which
      // fails this test, so the label open at that moment is not updated.
      if (mistakes > 0) {
        System.out.println("label("+(i+1)+") is now: "+jsc.getText()
                           +" with "+mistakes+" misspellings and "
                           + jsc.getIgnoredCount() +" ignored");
        jsc.updateLabel(jsc.getLabelId(i),jsc.getText());
      }
      // spellCheck returns -99 when the user ends the session
      if (mistakes == QUIT) {
        // Leaving here skips the counters below, so the label being checked when the user quits is
        // not counted in k.
        break;
      }
      total_added += jsc.getUserWordsAdded().size();
      // Only positive counts are added, so a negative return never lowers the total.
      if (mistakes > 0)
        total_misspellings += mistakes;
      total_ignored += jsc.getIgnoredCount();
      // Counts labels that were fully processed; it equals labels.size() unless the user quits
      // early.
      k++;
    }

    System.out.println(k+" processed with "+total_misspellings
                        + " total misspellings and "+total_added
                        +" terms added to dictionary");
    if (total_ignored > 0) {
      System.out.println(total_ignored +" words were ignored.");
      try {
        BufferedWriter  writer = new BufferedWriter(
            new OutputStreamWriter(
            new FileOutputStream(ignoreFile,true)));
        for (Iterator it = jsc.ignoredWordIterator(); it.hasNext();) {
            String word = (String)it.next();
            writer.write(word+"\n");
        }
        // close is reached only when every write succeeds; on an IOException the trace is printed
        // and the program still finishes normally.
        writer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    System.out.println("All Done!");
    System.exit(0);
  } // main()

} // MelmeRenArchiverSpellChecker
