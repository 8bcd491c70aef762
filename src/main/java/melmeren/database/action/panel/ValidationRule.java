/*
 * Holds one validation check on a form component (text area, text field or checkboxes) or joins
 * two checks, and evaluates it from a small condition string. A leaf condition is split from the
 * right into left side, operator and right side, and evaluate(String) picks the check from those
 * parts: text length, uniqueness against a list, a checkbox value, a count of checked boxes, or a
 * text comparison. A condition holding "&&" is split into two such clauses that must both hold.
 * Severity picks the message label and the colour used to mark the component.
 */
package melmeren.database.action.panel;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

	public class ValidationRule {
		public final static int ERROR = 1;
		public final static int WARNING = 2;
		public final static int INFO = 3;
		public final static int COMMENT = 0;
		/**
		 * Indexed by severity, so ERROR (1) maps to "ERROR" and to pink in colors; severity must
		 * be 0 to 3 for getColor and getSeverityString.
		 */
		public final static String[] severityStrings = {"COMMENT","ERROR","WARNING","INFO"};
		public final static Color[] colors = { Color.lightGray, Color.pink, Color.yellow, Color.green };
		private String msg;
		private JTextArea textArea;
		private JTextField textField;
		private String condition;
		private List compareList;
		private int severity;
		private JCheckBox[] checkBoxes;
		/**
		 * Filled only by the combining constructor; rules[0] being non-null is what marks a rule
		 * as a combination.
		 */
		private ValidationRule [] rules = new ValidationRule[2];  // if using a combination, like:  this && that;

		public ValidationRule(int severity, String msg,JCheckBox checkbox,String condition) {
			this(severity,msg,condition);
			this.checkBoxes = new JCheckBox[1];
			// Wrapped in a one-element array so the checkbox checks can treat one box and many the
			// same way.
			checkBoxes[0]=checkbox;
		}

		public ValidationRule(int severity, String msg, JCheckBox[] checkboxes, String condition) {
			this(severity,msg,condition);
			this.checkBoxes = checkboxes;
		}
		
		public ValidationRule(int severity, String msg, JTextArea comp, String condition) {
			this(severity,msg,condition);
			this.textArea = comp;
			this.textArea.setLineWrap(true);
			this.textArea.setWrapStyleWord(true);
		}

		public ValidationRule(int severity, String msg,JTextField comp, String condition) {
			this(severity,msg,condition);
			this.textField = comp;
		}
		
		/**
		 * The list supplies the values a "unique" condition compares the field's text against.
		 */
		public ValidationRule(int severity, String string, JTextField field, String condition, List list) {
			this(severity,string,field,condition);
			this.compareList = list;
		}

		public ValidationRule(int severity, String msg, ValidationRule rule1,
							  String condition, ValidationRule rule2) {
			this.msg = msg;
			this.severity = severity;
			rules[0] = rule1;
			this.condition = condition;
			rules[1] = rule2;
		}

		private ValidationRule(int severity,String msg,String condition) {
			this.severity = severity;
			this.msg = msg;
			this.condition = condition;
		}
		
		/**
		 * For a combination both sub-rules are always evaluated; a condition of "&&" needs both to
		 * hold, and any other condition string means either one is enough.
		 */
		public boolean evaluate() {
			if (rules[0] != null) {
				boolean rule1 = rules[0].evaluate();
				boolean rule2 = rules[1].evaluate();
				if (condition.equals("&&")) {
					if (rule1 && rule2) return true;
					else return false;
				}
				else {
					if (rule1 || rule2) return true;
					else return false;
				}
			}
		
			String[] parts = null;
			Boolean[] results = null;
			String operator = "";
			int loc = condition.indexOf("&&");
			if (loc != -1) {
				parts = new String[2];
				parts[0] = condition.substring(0,loc).trim();
				// Skips the "&&" and the character after it. Example: "length > 0 && length < 50"
				// splits into "length > 0" and "length < 50".
				parts[1] = condition.substring(loc+3).trim();
				operator = "&&";
				results = new Boolean[2];
			}
			else { 
				parts = new String[1];
				parts[0] = condition;
				results = new Boolean[1];
			}
			for (int i = 0; i < parts.length; i++) {
				results[i] = evaluate(parts[i]);
			}
			if (operator.equals("&&")) {
				if (results[0] && results[1]) return true;
				else return false;
			}
			else if (operator.equals("||")) {
				if (results[0] || results[1]) return true;
				else return false;
			}
			else return results[0];
		}
		
		public Color getColor() {
			return colors[severity];
		}
		
		/**
		 * Returns the components of the first kind set, checked in this order. For checkboxes it
		 * returns each box's parent, so every box must sit inside a JPanel; a combination returns
		 * the first component of each sub-rule.
		 */
		public JComponent[] getComponents() {
			if (textArea != null)  {
				JTextArea [] components =new JTextArea[1];
				components[0]=this.textArea;
				return components ;
			}
			if (textField != null)  {
				JTextField [] components =new JTextField[1];
				components[0] = this.textField;
				return components;
			}
			if (checkBoxes != null) {
				JPanel[] components = new JPanel[checkBoxes.length]; 
				for (int i=0; i < checkBoxes.length; i++) {
					components[i]=(JPanel)checkBoxes[i].getParent();
				}
				return components;
			}
			if (rules[0] != null) {
				JComponent[]components = new JComponent[2];
				components[0] = rules[0].getComponents()[0];
				components[1] = rules[1].getComponents()[0];
				return components;
			}
			return null;
		}

		public String getCondition() {
			return condition;
		}
		
		public int getSeverity() {
			return severity;
		}

		public String getSeverityString() {
			return (severityStrings[severity]);
		}

		public String input() {
			return condition;
		}
		
		public String rule() {
			return this.msg;
		}

		/**
		 * The right side must parse as an int, or parseInt throws NumberFormatException. Any
		 * operator not listed is treated as "<=".
		 */
		protected boolean binaryCompare(String operator, int len, String rhs) {
			int lenVal = Integer.parseInt(rhs);
			boolean val;
			if (operator.equals(">")) val = len > lenVal;
			else if (operator.equals("<")) val = len < lenVal;
			else if (operator.equals("==")) val = len == lenVal;
			else if (operator.equals(">=")) val = len >= lenVal;
			else val = len <= lenVal;
			return val;
		}
		
		/**
		 * A right side of "true" requires the box to be selected; any other value requires it to
		 * be unselected.
		 */
		private boolean binaryCompare(String operator, JCheckBox jCheckBox, String rhs) {
			boolean val = rhs.equals("true");
			if (jCheckBox.isSelected() == val) return true;
			else return false;

		}
	
		/**
		 * Text conditions read the text area, or else the text field, and use "" when neither is
		 * set. Example: "length >= 3" against "abc" compares 3 >= 3 and gives true. An operator
		 * other than "!=", "==" or "contains" is taken as "does not contain".
		 */
		private Boolean evaluate(String string) {
			boolean val = true;
			String[] parts = getParts(string);
			String lhs = parts[0].trim();
			String operator = parts[1].trim();
			String rhs = parts[2].trim();
			String text = "";
			if (textArea != null) text = textArea.getText();
			else if (textField != null) text = textField.getText();
			check: 
			if (lhs.equals("length")) {
				int len = text.length();
				val = binaryCompare(operator, len, rhs);
			}
			else if (rhs.equals("unique")) {
				val = true;
				System.out.println("lhs of unique is " + lhs);
				Iterator it = compareList.iterator();
				while (it.hasNext()) {
					String compareValue = it.next().toString();
					if (text.equals(compareValue)) {
						val = false;
						// Leaves the whole labelled if-chain once a duplicate is found, so val
						// stays false.
						break check;
					}
				}
			}
			else if (lhs.equals("valueOf")) {
				val = binaryCompare(operator, checkBoxes[0], rhs);
			}
			else if (lhs.equals("selectedCount")) {
				int count = 0;
				for (int i = 0; i < checkBoxes.length; i++) {
					if (checkBoxes[i].isSelected()) count++;
				}
				val = binaryCompare(operator, count, rhs);
			}
			else if (operator.equals("!=")) {
				val = !(text.equals(rhs));
			}
			else if (operator.equals("==")) {
				val = text.equals(rhs);
			}
			else if (operator.equals("contains")) {
				val = text.contains(rhs);
			}
			else {
				val = !text.contains(rhs);
			}
			System.out.println("Rule '" + msg + "' evaluates to " + val);
			return new Boolean(val);
		}
		
		/**
		 * Splits at the last two spaces, so the left side may itself contain spaces. Example:
		 * "text != 'none'" gives "text", "!=" and "none" once the quotes are stripped.
		 */
		private String[] getParts(String string) {
	//		Look for last word as rhs, may have single ticks
			String[] theParts = new String[3];
			int loc = string.lastIndexOf(" ");
			theParts[2] = stripQuotes(string.substring(loc+1).trim());
			string = string.substring(0,loc);
			loc = string.lastIndexOf(" ");
			theParts[1] = stripQuotes(string.substring(loc+1).trim());
			theParts[0] = stripQuotes(string.substring(0,loc).trim());
			return theParts;
		}
	
		/**
		 * Removes at most one leading and one trailing single or double quote, each checked on its
		 * own.
		 */
		private String stripQuotes(String str) {
			if (str.startsWith("'") || str.startsWith("\"")) str = str.substring(1);
			if (str.endsWith("'") || str.endsWith("\"")) str = str.substring(0,str.length()-1);
			return str;
		}
	}
