package edu.mit.smartsweeper;

import java.util.Vector;

/**
 * Represents a single MinePattern
 */
public class MinePattern {
    char[][] tableau_pattern;
    char[][] action_pattern;
    Vector predicates;
    public boolean click_unknowns;
    public boolean mark_unknowns;
    public boolean click_matched_unknowns;
    public boolean mark_matched_unknowns;
    String name;
    /**
     * Set the action pattern, whose 'X' cells are clicked and 'M' cells marked
     * @param p_action_pattern the rows of the action pattern, one row a string
     */
    public void setActionPattern (String[] p_action_pattern) {
        action_pattern = new char[p_action_pattern.length][];
        for (int i = 0; i < p_action_pattern.length; i++) {
            action_pattern[i] = p_action_pattern[i].toCharArray();
        }
    }
    /**
     * Determine the pattern used to tableau spaces
     * @return the tableau pattern
     */
    public char[][] getTableauPattern() {
        return this.tableau_pattern;
    }
    /**
     * How many conditions must be met for this pattern to be executed
     * @return how many predicates are required
     */
    public int numPredicates() {
        return this.predicates.size();
    }
    /**
     * Get the index predicate for the pattern
     * @param index the index to get
     * @return the predicate for this index
     */
    public String getPredicate (int index) {
        return (String)(this.predicates.get(index));
    }
    /**
     * Get a marking pattern
     * @return the pattern for marking
     */
    public char[][] getActionPattern() {
        return this.action_pattern;
    }
    /**
     * How big is this pattern
     * @return the size of the box in which this pattern lives
     */
    public int getSize() {
        // The pattern is square, so its row count is its size.
        return this.tableau_pattern.length;
    }
    /**
     * Return the name of this Pattern
     * @return the name of this Pattern
     */
    public String getName() {
        return this.name;
    }
    private final void initDefaults() {
        this.click_unknowns  = false;
        this.mark_unknowns  = false;
        this.click_matched_unknowns  = false;
        this.mark_matched_unknowns  = false;
    }
    /**
     * A more programmatic, less file oriented constructor
     * @param p_name the name of the pattern
     * @param p_tableau_pattern the rows of the square tableau pattern
     * @param p_predicates the predicates, may be null
     * @throws IllegalArgumentException if the pattern is not square
     */
    public MinePattern(String p_name, String[] p_tableau_pattern, String[] p_predicates) throws IllegalArgumentException  {
        initDefaults();
        this.name = p_name;
        int psize = p_tableau_pattern.length;
        tableau_pattern = new char[psize][psize];
        for (int i = 0; i < p_tableau_pattern.length; i++) {
            // The size comes from the number of rows, so each row must be as long as there are
            // rows.
            if (p_tableau_pattern[i].length() != psize) {
                throw new IllegalArgumentException ("Pattern must be a square");
            }
            for (int j = 0; j < p_tableau_pattern[i].length(); j++) {
                tableau_pattern[i][j] = p_tableau_pattern[i].charAt(j);
            }
        }

        this.predicates = new Vector ();
        if (p_predicates != null) {
            for (int i = 0; i < p_predicates.length; i++) {
                this.predicates.add(p_predicates[i]);
            }
        }
    }
    /**
     * Generate this pattern from a vector of strings which tells the details of the pattern
     * @param strs the vector of strings
     */
    public MinePattern(Vector strs) {
        initDefaults();
        String patt_line;
        // The first line's first character is dropped and the rest becomes the name.
        this.name = ((String)strs.get(0)).substring(1);
        int counter = 1;
        patt_line = (String)strs.get(counter);
        // The width of the first pattern line sets the size, so that many following lines are read
        // as the tableau.
        tableau_pattern = new char[patt_line.length()][patt_line.length()];
        for (int i = counter; i < (this.getSize() + counter); i++) {
            patt_line = (String)strs.get(i);
            tableau_pattern[i - counter] = patt_line.toCharArray();
        }
        counter += (this.getSize());
        patt_line = (String)strs.get(counter);
        predicates = new Vector();
        // Lines up to "=>" are predicates; a block with no "=>" line runs past the end of the
        // Vector and throws.
        while (!(patt_line.equals("=>"))) {
            predicates.addElement(patt_line);
            counter++;
            patt_line = (String)strs.get(counter);
        }
        counter++;
        patt_line = (String)strs.get(counter);
        if (!patt_line.equals("no-action-pattern")) {
            action_pattern = new char[patt_line.length()][patt_line.length()];
            for (int i = 0; i < this.getSize(); i++) {
                patt_line = (String)strs.get(i + counter);
                action_pattern[i] = patt_line.toCharArray();
            }
            // Leaves counter on the last action row so the shared increment below moves it to the
            // flag line.
            counter += this.getSize() - 1;		// Compensates for the counter++ below
        } else {
            action_pattern = null;
        }
        counter++;
        patt_line = (String)strs.get(counter);
        // Only one flag line is read, so at most one of the four action flags is set.
        if (patt_line.equals("mark-unknowns")) mark_unknowns = true;
        if (patt_line.equals("click-unknowns")) click_unknowns = true;
        if (patt_line.equals("mark-matched-unknowns")) mark_matched_unknowns = true;
        if (patt_line.equals("click-matched-unknowns")) click_matched_unknowns = true;
    }
}
