/*
 * Runs PatternEval end to end: one random board, every board file in a directory, and parsing of
 * pattern blocks. It also covers output per verbosity level, action patterns applied by run, and
 * the exit status on bad input. It relies on BoardTest's helpers for board files and stdout
 * capture. The TemporaryFolder rule gives each test its own directory. BASIC is resolved against
 * the working directory.
 */
package edu.mit.smartsweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatternEvalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String BASIC = "patterns/basic.txt";

    @Test
    public void playsOneRandomBoard() {
        String out = BoardTest.capture(false, () -> PatternEval.main(new String[] {BASIC, "0"}));
        // The record reads wins-losses-timeouts, as in ScoreTest, so "1-0-0" means the single game
        // was won.
        assertTrue(out, out.matches("\\d+\\.\\d+ pts, 1-0-0; Avg Guesses: \\d+\\.0 Avg Time: \\d+\\.0\n"));
    }

    @Test
    public void playsEveryBoardFileInADirectory() throws IOException {
        File dir = tmp.newFolder();
        BoardTest.boardFile(dir, "____", "____", "__m_", "____");
        BoardTest.boardFile(dir, "m____", "_____", "___mm");
        String out = BoardTest.capture(false, () -> PatternEval.main(new String[] {BASIC, "0", dir.getPath()}));
        // Both boards must be won, and 1.5 average guesses means three guesses over the two games.
        assertTrue(out, out.matches("2[89]\\.\\d+ pts, 2-0-0; Avg Guesses: 1\\.5 Avg Time: \\d+\\.\\d+\n"));
        File bad = new File(dir, "bad.txt");
        // The non-numeric width makes the directory constructor reject the whole folder, naming
        // this file.
        Files.writeString(bad.toPath(), "2 x\n__\n");
        try {
            new PatternEval(PatternEval.parsePatterns(new File(BASIC)), dir);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Not a valid file: " + bad.getPath(), e.getMessage());
        }
    }

    @Test
    public void readsEachPartOfAPatternBlock() throws IOException {
        File file = tmp.newFile();
        // A block holds "{name", the tableau rows, predicate lines, "=>", then action rows or
        // no-action-pattern, then optional flag words, and closes with "}". Leading spaces on a
        // predicate are dropped.
        Files.writeString(file.toPath(), "{one\n?a\n**\n(= a 1)\n  (> matched-unkns 0)\n=>\nno-action-pattern\nmark-unknowns\n}\n"
            + "{two\n*\n=>\nX\nclick-matched-unknowns\n}\n{three\n*\n=>\nM\n}\n");
        Vector patterns = PatternEval.parsePatterns(file);
        assertEquals(3, patterns.size());
        MinePattern one = (MinePattern) patterns.get(0);
        MinePattern two = (MinePattern) patterns.get(1);
        MinePattern three = (MinePattern) patterns.get(2);
        assertEquals("one", one.getName());
        assertArrayEquals(new char[][] {{'?', 'a'}, {'*', '*'}}, one.getTableauPattern());
        assertEquals(2, one.numPredicates());
        assertEquals("(> matched-unkns 0)", one.getPredicate(1));
        assertNull(one.getActionPattern());
        assertTrue(one.mark_unknowns && !one.click_unknowns && !one.mark_matched_unknowns && !one.click_matched_unknowns);
        assertArrayEquals(new char[][] {{'X'}}, two.getActionPattern());
        assertTrue(two.click_matched_unknowns && !two.mark_unknowns);
        assertEquals(0, two.numPredicates());
        assertArrayEquals(new char[][] {{'M'}}, three.getActionPattern());
        // A block without a flag word leaves all four flags false.
        assertTrue(!three.mark_unknowns && !three.click_unknowns && !three.mark_matched_unknowns && !three.click_matched_unknowns);
    }

    @Test
    public void eachVerbosityLevelAddsItsOutput() throws IOException {
        Vector basic = PatternEval.parsePatterns(new File(BASIC));
        // Marker k must appear exactly when verbosity > k. Each level therefore adds one kind of
        // output and keeps everything below it, and level 0 prints none of these markers.
        String[] markers = {"You won!", "-------------------\nclear-around-satisfied-number: 3\n", "ABOUT TO GUESS",
            "Guessed at row 0, col 0", "0000\n0111\n01M1\n0111\n", "Evaluating Rule: mark-around-full-number"};
        for (int verbosity = 0; verbosity <= markers.length; verbosity++) {
            PatternEval peval = new PatternEval(basic, new Board(BoardTest.boardFile(null, "____", "____", "__m_", "____")));
            peval.setVerbosity(verbosity);
            String out = BoardTest.capture(false, () -> peval.eval(30000));
            for (int k = 0; k < markers.length; k++) {
                assertEquals(verbosity + ": " + markers[k], k < verbosity, out.contains(markers[k]));
            }
        }
    }

    @Test
    public void patternBuiltInCodeClicksAndMarks() throws IOException {
        // The bottom row must be off-board, so on the one-row board "m_" the only anchor is (0,0).
        MinePattern patt = new MinePattern("mark-left-click-right", new String[] {"??", "||"},
            new String[] {"(= total-mines-remaining 1)"});
        // 'M' flags (0,0) and 'X' clicks (0,1), which wins the game without a single guess.
        patt.setActionPattern(new String[] {"MX", ".."});
        Vector patterns = new Vector();
        patterns.add(patt);
        Board board = new Board(BoardTest.boardFile(null, "m_"));
        Score score = new PatternEval(patterns, board).run(10000, board);
        assertEquals("M1\n", board.showMarkings());
        assertEquals(1, score.wins);
        assertEquals(0, score.guesses);
        // Clicking the last safe tiles and then a mine in one turn is a loss, not also a win.
        MinePattern all = new MinePattern("click-all", new String[] {"??", "??"}, new String[0]);
        all.click_unknowns = true;
        patterns.set(0, all);
        Board mined = new Board(BoardTest.boardFile(null, "__", "_m"));
        // click_unknowns opens all four tiles in one execute, including the mine at (1,1).
        score = new PatternEval(patterns, mined).run(10000, mined);
        assertEquals(1, score.losses);
        assertEquals(0, score.wins);
    }

    @Test
    public void usageErrorAndMalformedPatternsExitWithFailure() throws Exception {
        File file = tmp.newFile();
        Files.writeString(file.toPath(), "{one\n*\n=>\nX\n}\n\n{two\n*\n=>\nX\n}\n");
        // Both cases must exit with 1: no arguments at all, and a pattern file alone whose blocks
        // are separated by a blank line.
        for (String[] args : new String[][] {{}, {file.getPath()}}) {
            Vector command = new Vector();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("edu.mit.smartsweeper.PatternEval");
            command.addAll(Arrays.asList(args));
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(1, p.waitFor());
        }
    }
}
