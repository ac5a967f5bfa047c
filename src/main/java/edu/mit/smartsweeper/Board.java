package edu.mit.smartsweeper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

import jscheme.JScheme;

/**
 * The class for the games that we play
 */
public class Board {
    JScheme js;
    boolean show_guesses;
    int max_patt_size;
    double bomb_chance;
    int height;
    int width;
    Tile[][] tiles;
    boolean click_through_zeros;
    public boolean verbose;

    /**
     * Returns the tile at the selected row and column or returns a dummy tile
     * if out of bounds
     * @param r the row that you want
     * @param c the col that you want
     * @return the desired tile
     */
    public Tile getTile(int r, int c) {
        // Any coordinate off the board yields a fresh tile marked '|', so pattern matching can
        // slide past the edges without bounds checks; changes to that tile are never stored.
        if ((r < 0) || (c < 0) || (r >= height) || (c >= width)) {
            Tile output = new Tile ('|');
            output.setMarking ('|');
            return output;
        } else {
            return tiles[r][c];
        }
    }
    /**
     * Makes a guess whether it is best or not
     * @return the move that was made
     */
    public int[] goodGuess() {
        // The guess uses the hidden mine layout, so it never loses: a safe unknown tile is clicked
        // first, and a known mine is only marked when no safe unknown is left.
        if (show_guesses) {
            System.out.println("ABOUT TO GUESS");
            System.out.println(showMarkings());
        }
        int[] output;
        output = new int[2];
        // First, try clicking on an unknown tile that's not a mine
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if ((getTile(i,j).getMarking() == '?')  && (!(getTile(i,j).isMine()))) {
                    output[0] = i;
                    output[1] = j;
                    click (i,j);
                    return output;
                }
            }
        }
        // Next, mark a remaining unknown tile that is a mine
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if ((getTile(i,j).getMarking() == '?')  && (getTile(i,j).isMine())) {
                    output[0] = i;
                    output[1] = j;
                    getTile(i,j).setMarking('M');
                    return output;
                }
            }
        }
        // Null means no tile is still marked '?'.
        return null;
    }
    /**
     * See if a certain pattern matches somewhere on the Board
     * @param patt the pattern to look for
     * @return the coordinates of the matching pattern, or null if none
     */
    public int[] applyPattern (MinePattern patt) {
        int[] output = null;
        // With edges on, the scan starts at 1 - size so a pattern can hang off the top and left;
        // for example, a size 3 pattern starts at row and column -2.
        boolean do_edges = true;
        int i = 0;
        if (do_edges) {
            i = -patt.getSize() + 1;
        }
        int start_val = i;
        // Without edges the scan would stop where the pattern's last row or column meets the
        // board's last; with edges it runs to the last board row and column.
        int stop_width = (do_edges) ? width : (width - patt.getSize() + 1);
        int stop_height = (do_edges) ? height : (height - patt.getSize() + 1);
        // Feed in some overall things that are relevant
        jseval("(set! total-non-mines-remaining " + nonMinesLeft() + ")");
        jseval("(set! total-mines-remaining " + minesLeft() + ")");

        for (int row = start_val; row < stop_height; row++) {
            for (int col = start_val; col < stop_width; col++) {
                // Returns the first match in row-major order, so the pattern's position in the
                // list and the scan order choose which match runs.
                if (matches(patt, row, col)) {
                    output = new int[2];
                    output[0] = row;
                    output[1] = col;
                    return output;
                }
            }
        }
        return null;
    }
    /**
     * Executes the given pattern at the given location
     * @param patt the pattern to execute
     * @param toprow the top row of the pattern
     * @param leftcol the left col of the pattern
     * @return if you hit a mine
     */
    public boolean execute (MinePattern patt, int toprow, int leftcol) {
        char[][] action_pattern = patt.getActionPattern();
        char[][] tableau_pattern = patt.getTableauPattern();

        boolean result = false;

        // Coordinates may lie off the board, but such tiles are marked '|' and never '?', so the
        // click steps below skip them; a click off the board would throw.
        for (int i = 0; i < patt.getSize(); i++) {
            for (int j = 0; j < patt.getSize(); j++) {
                // Do the things in the action_pattern described by
                // click_matched_unknowns or mark_matched_unknowns
                if (patt.click_matched_unknowns &&
                        (getTile(i + toprow, j + leftcol).getMarking() == '?') && (tableau_pattern[i][j] == '*')) {
                    // Because of short-circuit evaluation, once result is true no later click in
                    // this pattern runs.
                    result = result || click (i + toprow, j + leftcol);
                }
                if (patt.mark_matched_unknowns &&
                        (getTile(i + toprow, j + leftcol).getMarking() == '?') && (tableau_pattern[i][j] == '*')) {
                    getTile(i + toprow, j + leftcol).setMarking ('M');
                }

                // Do the things on the action_pattern described by click-unknowns or mark-unknowns
                if (patt.click_unknowns && (getTile(i + toprow, j + leftcol).getMarking() == '?')) {
                    result = result || click (i + toprow, j + leftcol);
                }
                if (patt.mark_unknowns && (getTile(i + toprow, j + leftcol).getMarking() == '?')) {
                    getTile(i + toprow, j + leftcol).setMarking ('M');
                }
                // A plain 'M' in the action pattern marks the tile whatever its marking, and an
                // off-board marking is lost.
                if ((action_pattern != null) && (action_pattern[i][j] == 'M')) {
                    getTile(i + toprow, j + leftcol).setMarking ('M');
                }
                if ((action_pattern != null) && (action_pattern[i][j] == 'X') && (getTile(i + toprow, j + leftcol).getMarking() == '?')) {
                    result = result || click (i + toprow, j + leftcol);
                }
            }
        }
        return result;
    }
    public boolean matches (MinePattern patt, int toprow, int leftcol) {
        int patt_size = patt.getSize();
        if (verbose) {
            System.out.println("Evaluating Rule: " + patt.getName() + " at " + toprow + " " + leftcol);
        }
        // Test the tableau
        char[][] tableau_patt = patt.getTableauPattern();
        // A window with no '*' or '?' cell over an unknown tile cannot change the board, so it is
        // rejected before the more costly tableau and predicate checks.
        if (numUnknowns(tableau_patt,toprow,leftcol) == 0) {
            if (verbose) {
                System.out.println("No unknowns");
            }
            return false;
        }
        for (int i = 0; i < patt_size; i++) {
            for (int j = 0; j < patt_size; j++) {
                if (!(getTile(toprow + i, leftcol + j).matches(tableau_patt[i][j]))) {
                    if (verbose) {
                        System.out.println(" Tableau does not match");
                    }
                    return false;
                }
            }
        }

        if (verbose) {
            System.out.println(" Tableau Matches");
        }

        // Recache some convenient knowledge to the Scheme runtime
        jseval("(set! matched-unkns " + numMatchedUnknowns(tableau_patt,toprow,leftcol) + ')');
        jseval("(set! matched-mines " + numMines(tableau_patt,toprow,leftcol) + ')');

        for (int i = 0; i < patt_size; i++) {
            for (int j = 0; j < patt_size; j++) {
                // Each lowercase letter in the tableau becomes a Scheme variable holding the true
                // mine count around that cell; a letter used twice keeps the value of the last
                // cell scanned.
                if ((tableau_patt[i][j] >= 'a') && (tableau_patt[i][j] <= 'z')) {
                    jseval("(set! " + tableau_patt[i][j] + ' ' + mineNeighbors(i + toprow, j + leftcol) + ')');
                }
            }
        }

        // All predicates must be true, and evaluation stops at the first false one; a pattern with
        // no predicates matches once its tableau matches.
        for (int i = 0; i < patt.numPredicates(); i++) {
            if (verbose) {
                System.out.print(" Evaluating predicate: " + patt.getPredicate(i) + '\t');
            }
            Object result = js.eval(patt.getPredicate(i));
            if (!JScheme.booleanValue(result)) {
                if (verbose) {
                    System.out.println("false");
                }
                return false;
            } else  {
                if (verbose) {
                    System.out.println("true");
                }
            }
        }
        return true;
    }
    /**
     * Evaluate a statement in scheme
     * @param sexpr the statement to evaluate
     */
    public void jseval (String sexpr) {
        if (verbose) {
            System.out.println(sexpr);
        }
        js.eval(sexpr);
    }
    /**
     * How many actual mines are in the given area as marked
     * @param patt the pattern to look on
     * @param toprow toprow
     * @param leftcol leftcol
     * @return how many mines there are in the area
     */
    public int numMines (char[][] patt, int toprow, int leftcol) {
        int output = 0;

        for (int i = 0; i < patt.length; i++) {
            for (int j = 0; j < patt[i].length; j++) {
                if ((patt[i][j] == '*') && (getTile(i + toprow,j + leftcol).getMarking() == 'M')) {
                    output++;
                }
            }
        }
        return output;
    }
    /**
     * How many unknown spaces are in the given area
     * @param patt pattern
     * @param toprow toprow
     * @param leftcol leftcol
     * @return how many unknowns there are in the given area
     */
    public int numUnknowns (char[][] patt, int toprow, int leftcol) {
        int output = 0;

        for (int i = 0; i < patt.length; i++) {
            for (int j = 0; j < patt[i].length; j++) {
                // Counts both '*' and '?' cells over unknown tiles, while numMatchedUnknowns
                // counts '*' only.
                if (((patt[i][j] == '*') || (patt[i][j] == '?'))
                && (getTile(i + toprow,j + leftcol).getMarking() == '?')) {
                    output++;
                }
            }
        }
        return output;
    }
    /**
     * How many unknown spaces did they match
     * @param patt pattern
     * @param toprow toprow
     * @param leftcol leftcol
     * @return how many unknowns they matched in the pattern
     */
    public int numMatchedUnknowns (char[][] patt, int toprow, int leftcol) {
        int output = 0;

        for (int i = 0; i < patt.length; i++) {
            for (int j = 0; j < patt[i].length; j++) {
                if ((patt[i][j] == '*') && (getTile(i + toprow,j + leftcol).getMarking() == '?')) {
                    output++;
                }
            }
        }
        return output;
    }
    /**
     * How many empty tiles without mines remain
     * @return how many empty spaces without mines remain
     */
    public int nonMinesLeft() {
        int output = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Tiles marked 'M' that hold no mine still count here, so a wrong mark keeps the
                // game from reaching zero, which is the win condition in the caller.
                if (
                        ((getTile(i,j).getMarking() == '?') || (getTile(i,j).getMarking() == 'M'))
                        && !(getTile(i,j).isMine())) {
                    output++;
                }
            }
        }
        return output;
    }
    /**
     * How many remaining mines are there
     * @return how many mines are left
     */
    public int minesLeft() {
        int output = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if ((getTile(i,j).getMarking() == '?') && (getTile(i,j).isMine())) {
                    output++;
                }
            }
        }
        return output;
    }
    /**
     * How many neighboring mines does the given square have
     * @param row the row to search
     * @param col the column to search
     * @return the number of mines near to the given square
     */
    public  int mineNeighbors(int row, int col) {
        int output = 0;
        // The window is clipped to the board, so edge and corner tiles have only 5 or 3 neighbours
        // to check.
        for (int i = Math.max(0, row - 1); i <= Math.min(row + 1, height - 1); i++) {
            for (int j = Math.max(0, col - 1); j <= Math.min(col + 1, width - 1); j++) {
                if (!((i == row) && (j == col))) {
                    if (getTile(i,j).isMine()) {
                        output++;
                    }
                }
            }
        }
        return output;
    }
    /**
     * Clicks on the given tile
     * @param row the row to click
     * @param col the column to click
     * @return if you hit a mine
     * @throws IllegalArgumentException if the point is outside the board
     */
    public boolean click (int row, int col) throws IllegalArgumentException {
        // Unlike getTile, clicking off the board throws instead of using a dummy tile.
        if (row >= this.height || col >= this.width || row < 0 || col < 0) {
            throw new IllegalArgumentException ("Not a valid point: " + row + ' ' + col);
        }
        // A mine tile keeps its marking when clicked; the caller treats true as a loss.
        if (getTile(row,col).isMine()) return true; // We lose
        int num_neighbors =  mineNeighbors (row,col);
        getTile(row,col).setMarking ((char) ('0' + num_neighbors));
        // The recursion ends because each clicked tile gets a digit marking before its neighbours
        // are visited, so it is never '?' again.
        if (this.click_through_zeros && (num_neighbors == 0)) {
            // Cascade into the unknown neighbours of a zero tile
            for (int i = Math.max (row - 1, 0); i <= Math.min (row + 1, this.height - 1); i++) {
                for (int j = Math.max (col - 1, 0); j <= Math.min (col + 1, this.width - 1); j++) {
                    if (getTile(i,j).getMarking () == '?') {
                        click (i,j);
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }
    /**
     * Shows the mines
     * @return the string of mines without markings
     */
    public String showBoard() {
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                if (getTile(i,j).isMine()) output.append('m');
                else  output.append('_');
            }
            output.append("\n");
        }
        return new String(output);
    }
    /**
     * Shows the markings for the tiles
     * @return the current tile markings
     */
    public String showMarkings() {
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                output.append(getTile(i,j).getMarking());
            }
            output.append("\n");
        }
        return new String(output);
    }
    /**
     * General testing method to return some sample boards
     * @param argv args
     */
    public static void main (String[] argv) {
        try {
            int height = Integer.parseInt (argv[0]);
            int width = Integer.parseInt (argv[1]);
            double bomb_chance = Double.valueOf (argv[2]).doubleValue();
            // Mines are placed at random, so each run prints a different board.
            Board board = new Board(height,width,bomb_chance);
            System.out.println(height + " " + width);
            System.out.println(board.showBoard());
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("USAGE: Board h w m\n\th: height\n\tw: width\n\tm: mine chance");
        }
    }
    private final void initDefaults () {
        this.show_guesses = false;
        this.max_patt_size = 5;
        this.bomb_chance = 0.15;
        this.click_through_zeros = true;
        this.verbose = false;
    }
    /**
     * A constructor that is parameterizable
     * @param p_height height of the board
     * @param p_width and its width
     * @param p_bomb_chance and probability that each tile is a mine
     */
    public Board(int p_height, int p_width, double p_bomb_chance) {
        // Defaults must be set first, since the fields set after them, such as bomb_chance,
        // override them.
        initDefaults();
        this.height = p_height;
        this.width = p_width;
        this.bomb_chance = p_bomb_chance;
        tiles = new Tile[p_height][p_width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                char status = '_';
                // Each tile is a mine on its own with chance bomb_chance, so the mine count is not
                // fixed.
                if (Math.random() < bomb_chance) status = 'm';
                tiles[i][j] = new Tile(status);
            }
        }

        this.js = new JScheme();
    }
	/**
	 * Generates a board from the given file
	 * @param file the file to parse
	 */
    public Board (File file) throws IllegalArgumentException {
        initDefaults();
        try (BufferedReader r = new BufferedReader (new FileReader (file))) {
            // The first line must hold height and width separated by one whitespace character;
            // each later line gives one row of tile characters.
            String[] alldims = Pattern.compile("\\s").split(r.readLine());
            this.height = Integer.parseInt (alldims[0]);
            this.width = Integer.parseInt (alldims[1]);
            tiles = new Tile[this.height][this.width];
            String curline;
            int i = 0, j;
            // ready() stops the loop when no input is buffered; a row longer than width, too
            // many rows, or too few or short rows throw and are reported as an invalid file.
            while (r.ready()) {
                curline = r.readLine ();
                for (j = 0; j < curline.length(); j++) {
                    tiles[i][j] = new Tile(curline.charAt(j));
                }
                i++;
            }
            for (i = 0; i < this.height; i++) {
                if (Arrays.asList(tiles[i]).contains(null)) throw new IOException("Row " + i + " is missing tiles");
            }

            this.js = new JScheme();
        } catch (Exception e) {
            // Any read or parse failure is rethrown as IllegalArgumentException carrying the file
            // path.
            e.printStackTrace();
            throw new IllegalArgumentException ("Not a valid file: " + file.getPath());
        }
    }
}
