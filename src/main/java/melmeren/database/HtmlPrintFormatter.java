/*
 * Renders a Report as an HTML page split into a list of strings that form the full document when
 * joined in order. The first string holds the head with embedded CSS, the title heading and the
 * table's header row. Each later string holds one table row built from a Row, and the last string
 * closes the table, body and html. The header cells and the per-row cells must stay in step: both
 * walk the vendor abbreviations from index 1, with two cells per vendor.
 */
package melmeren.database;

import java.util.ArrayList;
import java.util.List;

public class HtmlPrintFormatter implements PrintFormatter {
    /**
     * Source of the title fields, column abbreviations and rows; format reads it on each call.
     */
    private Report report;

    public HtmlPrintFormatter(Report report) {
        this.report = report;
    }

    /**
     * Returns rows.size() + 2 strings: the header block, one string per row, then the footer.
     */
    public List<String> format() {
        StringBuffer sb = createHeader("Report");
        List<String> printRows = new ArrayList<String>();
        // Title text such as "Acme Differences Only, Map: M, Date: D" when getDiffsOnly is true,
        // or "Acme, Map: M, Date: D" otherwise.
        StringBuilder title = new StringBuilder()
        .append(report.getVendorName()).append(
                report.getDiffsOnly() ? " Differences Only" : "").append(", Map: ")
                .append(report.getMapName()).append(", Date: ").append(
                        report.getSelectedDate());
        sb.append("<br /><center><h2>").append(title).append("</h2></center>");
        StringBuilder changeStr = new StringBuilder().append("<th>").append(
                "Changes").append("</th>");
        // Header
        sb
                .append("<table><tr><th>Item</th><th>VA NODE ID</th><th>VA NODE DISPLAY</th>");
        // Starts at 1, so abbrev[0] gets no columns here; the fixed VA columns stand in its place,
        // and each later abbreviation adds an ID and a Display header cell.
        for (int i = 1; i < report.getAbbrev().length; i++) {
            sb.append("<th>").append(report.getAbbrev()[i]).append(" ID</th><th>")
                    .append(report.getAbbrev()[i]).append(" Display</th>");
        }
        sb.append(changeStr).append("</tr>");
        // The header string still lacks the closing tags; createFooter supplies them after all
        // rows.
        printRows.add(sb.toString());
        for (int i = 0; i < report.getRows().size(); i++) {
            // A fresh buffer per row, so each list element holds exactly one table row.
            sb = new StringBuffer();
            Row aRow = report.getRows().get(i);
            // Even indices get class d0 and odd get d1, which the CSS in css() colours
            // alternately.
            String rowClass = i % 2 == 0 ? "d0" : "d1";
            sb.append("<tr class=\"").append(rowClass).append("\"><td>").append(i + 1)
                    .append("</td>");
            // Writes the generic ID cell and opens the VA display cell, which formatVA fills and
            // the next step closes.
            sb.append("<td>").append(aRow.getGenericId()).append("</td><td>");
            // VA node
            sb.append(formatVA(aRow));
            sb.append("</td>");
            // Vendor node
            sb.append(formatVendorColumns(aRow));
            // Reason column
            sb.append(formatReason(aRow));
            sb.append("</tr>");
            printRows.add(sb.toString());
        }
        // Closes the table, body and html opened in the header string.
        printRows.add(createFooter());
        return printRows;
    }

    protected String createFooter() {
        StringBuffer sb = new StringBuffer();
        sb.append("</table>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Protected, so a subclass can replace the page styling; the d0/d1 rules match the row classes
     * set in format.
     */
    protected String css() {
        StringBuilder sb = new StringBuilder();
        sb.append("<style media=\"screen\" type=\"text/css\">\n");
        sb.append("body {\n");
        sb.append(" margin: 5;\n");
        sb.append(" border: 5;\n");
        sb.append("padding: 10 10 10 10;\n");
        sb.append("font: normal 12px auto Verdana, Arial, Helvetica, serif;\n");
        sb.append("color: #000;\n");
        sb.append("background: #E6EAE9;\n");
        sb.append("background-image: url(image.gif);\n");
        sb.append("background-repeat: no-repeat;\n");
        sb.append("background-attachment: fixed;\n");
        sb.append("background-position: 75% 20;\n");
        sb.append("background-size: 150;\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("h1 {\n");
        sb.append("padding: 0;\n");
        sb.append("border: 0;\n");
        sb.append("margin: 0;\n");
        sb.append(" font: normal 36px auto serif;\n");
        sb.append("text-align: center;\n");
        sb.append("}\n");
        sb.append("h2 {\n");
        sb
                .append("font: normal 24px auto Verdana, Arial, Helvetica, sans-serif;\n");
        sb.append("text-align: center;\n");
        sb.append(" margin: 0 0 0 26px;\n");
        sb.append("}\n");
        sb.append("h3 {\n");
        sb
                .append("font: normal 18px auto Verdana, Arial, Helvetica, sans-serif;\n");
        sb.append("text-align: center;\n");
        sb.append(" margin: 0 0 0 26px;\n");

        sb.append("\n");
        sb.append(" }\n");
        sb.append("table {\n");
        sb.append("font: bold 11px  Verdana, Arial, Helvetica, sans-serif;\n");
        sb.append("border-collapse:collapse;\n");
        sb.append("margin: 5px 5px 0 50px;\n");
        sb.append("width: 90%;\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("th, td, tr\n");
        sb.append("{\n");
        sb.append("border: 1px solid black;\n");
        sb.append("padding: 6px;\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("th {\n");
        sb.append("text-transform: uppercase;\n");
        sb.append(" text-align: center;\n");
        sb.append("color: #273539;\n");
        sb.append("background: #B0B3B2;\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("td {\n");
        sb.append("text-align: left;\n");
        sb.append("color: #4F6B72;\n");
        sb.append("font: 10px  Verdana, Arial, Helvetica, sans-serif;\n");
        sb.append("font-weight: normal;\n");
        sb.append("}\n");
        sb.append("\n");
        sb.append("tr.d0 td {\n");
        sb.append(" background-color: #FFF;\n");
        sb.append("}\n");
        sb.append("tr.d1 td {\n");
        sb.append("background-color: #CAE8EA;\n");
        sb.append("}\n");
        // color the text depending on what has changed
        sb.append(".deleted {\n");
        sb.append(" color:red;\n");
        sb.append("}\n");
        sb.append(".edited {\n");
        sb.append(" color:#CFCF00;\n");
        sb.append("}\n");
        sb.append(".new {\n");
        sb.append(" color:#008F00;\n");
        sb.append("}\n");
        sb.append("</style>\n");
        return sb.toString();
    }

    /**
     * Returns the buffer with body still open so format can keep appending the title and header
     * row into the same first string.
     */
    private StringBuffer createHeader(String title) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<title>").append(title).append("</title>");
        sb.append(css());
        sb.append("</head>");
        sb.append("<body>");
        return sb;
    }

    private String formatReason(Row aRow) {
        return "<td>" + aRow.getReason() + "</td>";
    }

    /**
     * Joins the row's VA labels with " | ", e.g. ["A", "B", "C"] gives "A | B | C"; the list needs
     * at least one label, since get(0) throws on an empty list.
     */
    private String formatVA(Row aRow) {
        List labels = aRow.getVARow();
        StringBuffer sb = new StringBuffer();
        sb.append(labels.get(0));
        for (int i = 1; i < labels.size(); i++) {
            sb.append(" | ");
            sb.append(labels.get(i));
        }
        return sb.toString();
    }

    /**
     * Produces two cells per vendor label: "abbrev.genericId" and the label itself, matching the
     * two header cells per abbreviation.
     */
    private String formatVendorColumns(Row aRow) {
        StringBuilder sb = new StringBuilder();
        List<String> labels = aRow.getVendorLabels();
        for (int i = 0; i < labels.size(); i++) {
            sb.append("<td>");
            String genericId = aRow.getGenericId();
            // Label i is paired with vendor abbreviation i + 1, the same offset the header loop
            // uses by starting at abbrev index 1.
            String vendorAbbrev = aRow.getVendorAbbrev(i + 1);
            sb.append(vendorAbbrev).append(".").append(genericId);
            sb.append("</td><td>").append(labels.get(i))
                    .append("</td>");
        }
        return sb.toString();
    }
}
