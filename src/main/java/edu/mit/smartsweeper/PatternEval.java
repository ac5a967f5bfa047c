package edu.mit.smartsweeper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Vector;

/**
 * The class for evaluating a pattern set over a set of boards
 */
public class PatternEval {
    int num_guesses;
    MinePattern last_pattern_to_match;
    int last_match_row;
    int last_match_col;
    Vector patterns;
    int[] matches;
    Board[] boards;
    // Verbosity stuff
    boolean print_score_on_each_board;
    boolean print_rule_usage;
    boolean print_rule_firing;
    boolean print_board_every_time;
    /**
     * Executes one turn of the program
     * @param board the board to do the turn on
     * @return if they hit a mine
     */
    public boolean oneTurn (Board board) {
        // Patterns are tried in file order and only the first one that matches runs, so the order
        // sets priority.
        for (int i = 0; i < patterns.size(); i++) {
            MinePattern patt = (MinePattern) (patterns.get(i));
            int[] result = board.applyPattern(patt);
            if (result != null) {
                // Found a pattern
                last_match_row = result[0];
                last_match_col = result[1];
                last_pattern_to_match = patt;
                // matches is never reset, so rule usage adds up over all boards in this evaluator.
                matches[i]++;
                return board.execute(patt, result[0], result[1]);	// Returns whether we've found a mine
            }
        }

        int[] result = board.goodGuess();
        // A call that finds no '?' tile still adds one guess.
        num_guesses++;
        if (result != null) {
            last_match_row = result[0];
            last_match_col = result[1];
        }
        last_pattern_to_match = null;
        // A guess always returns false, because goodGuess reads the real mine layout.
        return false;
    }
    /**
     * Evaluates the pattern set over all thee boards stored in this PatternEval
     * @param time_limit the maximum amound of time to use a board
     * @return the score statistic that you've generated
     */
    public Score eval (long time_limit) {
        Score output = new Score();
        for (int i = 0; i < boards.length; i++ ) {
            output.combine(run(time_limit, boards[i]));
        }
        return output;
    }
    /**
     * Evaluates the pattern set over the passed board
     * @param time_limit the maximum time in milliseconds for this board
     * @param board the board to play on
     * @return the score for this board
     */
    public Score run (long time_limit, Board board) {
        boolean game_over = false;
        long start_time = new Date().getTime();
        Score score = new Score();
        num_guesses = 0;

        while (!game_over) {
            boolean lost = oneTurn(board);
            // Time is checked only between turns, so one slow turn can overrun the limit before
            // the game stops.
            long time_remaining = time_limit - (new Date().getTime() - start_time);

            if (lost) {
                if (this.print_score_on_each_board) {
                    System.out.println("You hit a mine!  Remaining tiles: " + board.nonMinesLeft());
                }
                score.lost(board.nonMinesLeft());
                game_over = true;
            } else if (board.nonMinesLeft() == 0) {
                if (this.print_score_on_each_board) {
                    System.out.println("You won!  Number of guesses: " + num_guesses);
                }
                score.won(board, num_guesses, time_remaining, time_limit);
                game_over=true;
            } else if (time_remaining < 0) {
                if (this.print_score_on_each_board) {
                    System.out.println("Time's up!  Remaining tiles: " + board.nonMinesLeft());
                }
                score.timed_out (board.nonMinesLeft());
                game_over = true;
            }
            if (this.print_rule_firing) {
                if (last_pattern_to_match == null) {
                    System.out.print("Guessed");
                } else {
                    System.out.print("Applied " + last_pattern_to_match.getName());
                }
                System.out.println(" at row " + last_match_row + ", col " + last_match_col);
            }
            if (this.print_board_every_time) {
                System.out.println(board.showMarkings());
            }
        }
        if (this.print_score_on_each_board) {
            System.out.println(score.report());
        }
        if (this.print_rule_usage) {
            System.out.println("-------------------");
            for (int i = 0; i < matches.length; i++) {
                MinePattern patt = (MinePattern)(patterns.get(i));
                System.out.println(patt.getName() + ": " + matches[i]);
            }
            System.out.println("-------------------");
        }
        return score;
    }
    /**
     * Parse in a file which contains a list of patterns and returns a vector of MinePatterns
     * @param f the file to be loaded
     * @return a Vector of MinePatterns
     */
    public static Vector parsePatterns (File f) {
        Vector output = new Vector();
        try (BufferedReader r = new BufferedReader (new FileReader(f))) {
            String curline;
            Vector strvec = new Vector();
            while (r.ready()) {
                curline = r.readLine();
                strvec.addElement(curline.trim());
                // The raw line is tested before trimming, so a closing "}" must be in the first
                // column to end a pattern block.
                if (curline.startsWith("}")) {
                    MinePattern patt = new MinePattern(strvec);
                    strvec.removeAllElements();
                    output.addElement(patt);
                }
            }
        } catch (Exception e) {
            System.err.println("Malformed patterns file");
            e.printStackTrace();
            // A parse failure ends the whole program with status 1.
            System.exit(1);
        }
        return output;
    }
    /**
     * Set the redundancy of the output
     * @param verbosity higher numbers means more info
     */
    public void setVerbosity (int verbosity) {
        // Each level adds to all lower ones; for example, verbosity 3 prints scores, rule usage
        // and each board's guesses.
        if (verbosity > 0) this.print_score_on_each_board = true;
        if (verbosity > 1) this.print_rule_usage = true;
        if (verbosity > 2) {
            for (int i = 0; i < boards.length; i++) boards[i].show_guesses = true;
        }
        if (verbosity > 3) this.print_rule_firing = true;
        if (verbosity > 4) this.print_board_every_time = true;
        if (verbosity > 5) {
            for (int i = 0; i < boards.length; i++) boards[i].verbose = true;
        }
    }
    /**
     * Book stand-alone long running tester
     * @param argv have the pattern file as the first argument
     */
    public static void main (String[] argv) {
        System.err.println("-- PatternEval version 1.5 (3/9/05) --");
        int verbosity = 1;
        PatternEval peval = null;
        if (argv.length == 0) {
            System.err.println("Must specify pattern set");
            System.exit(1);
        }
        Vector v_patterns = PatternEval.parsePatterns(new File(argv[0]));
        if (argv.length >= 2) {
            verbosity = Integer.parseInt (argv[1]);
        }
        if (argv.length == 3) {
            peval = new PatternEval (v_patterns, new File (argv[2]));
        } else {
            // With no board file the program plays one random 30 by 30 board with a mine chance of
            // 0.25.
            peval = new PatternEval (v_patterns, 30,30,.25,1);
        }
        peval.setVerbosity(verbosity);
        // Each board gets 30000 milliseconds.
        Score score = peval.eval(30000);
        System.out.println(score.report());
    }
    private final void initDefaults() {
        this.num_guesses = 0;
        this.last_pattern_to_match = null;
        this.last_match_row = -1;
        this.last_match_col = -1;
        this.print_score_on_each_board = false;
        this.print_rule_usage = false;
        this.print_rule_firing = false;
        this.print_board_every_time = false;
    }
    /**
     * Create a PatternEval from a Vector of MinePatterns and a single Board
     * @param p_patterns patterns to load
     * @param p_board the lone board to play on
     */
    public PatternEval(Vector p_patterns, Board p_board) {
        initDefaults();
        boards = new Board[1];
        boards[0] = p_board;
        patterns = p_patterns;
        matches = new int[patterns.size()];
    }
    /**
     * Generate a whole batch of boards from only a few parameters
     * @param p_patterns the patterns to use
     * @param height the height of the boards to generate
     * @param width the width
     * @param bomb_chance the probability of a mine
     * @param num_boards the number of boards to generate
     */
    public PatternEval (Vector p_patterns, int height, int width, double bomb_chance, int num_boards) {
        initDefaults();
        boards = new Board[num_boards];
        for (int i = 0; i < num_boards; i++) {
            boards[i] = new Board(height, width, bomb_chance);
        }
        patterns = p_patterns;
        matches = new int[patterns.size()];
    }
    /**
     * Create a PatternEval from a vector of Mine Patterns and a File full of Board files or a single Board file
     * @param p_patterns the patterns to serve
     * @param p_boards the boards to load
     */
    public PatternEval(Vector p_patterns, File p_boards) {
        initDefaults();
        int num_boards = 1;
        if (p_boards.isDirectory()) {
            // Every entry in the directory is loaded as a board, so any file there that does not
            // parse aborts construction with IllegalArgumentException.
            String[] i_boardnames = p_boards.list();
            num_boards = i_boardnames.length;
            boards = new Board[num_boards];
            for (int i = 0; i < num_boards; i++) {
                boards[i] = new Board (new File(p_boards, i_boardnames[i]));
            }
        } else {
            boards = new Board[1];
            boards[0] = new Board(p_boards);
        }
        patterns = p_patterns;
        matches = new int[patterns.size()];
    }
}
