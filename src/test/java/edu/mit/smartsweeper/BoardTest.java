/*
 * Tests Board, Tile and MinePattern with JUnit: generating and re-reading board files,
 * tile-to-pattern-character matching, clicking, the guess helper, pattern predicates and the
 * action flags of execute. The two static helpers are also used by PatternEvalTest. boardFile
 * writes a board in the "h w" header format. capture swaps System.out or System.err for a buffer
 * while a Runnable runs. Each test builds its own Board, so no board state carries between tests.
 */
package edu.mit.smartsweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class BoardTest {
    /**
     * Writes a board file, first line "h w", then the rows, in p_dir (null: the temp folder)
     */
    static File boardFile(File p_dir, String... p_rows) throws IOException {
        File file = File.createTempFile("board", ".txt", p_dir);
        file.deleteOnExit();
        // The header is the row count, then the width of the first row, so "m_" becomes "1
        // 2\nm_\n". An empty p_rows throws on p_rows[0].
        Files.writeString(file.toPath(), p_rows.length + " " + p_rows[0].length() + "\n" + String.join("\n", p_rows) + "\n");
        return file;
    }

    /**
     * Runs p_run and returns what it printed on stdout, or on stderr when p_err
     */
    static String capture(boolean p_err, Runnable p_run) {
        PrintStream old = p_err ? System.err : System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach buf before toString reads it.
        PrintStream ps = new PrintStream(buf, true);
        if (p_err) System.setErr(ps); else System.setOut(ps);
        try {
            p_run.run();
        } finally {
            // The stream is restored in finally, so a failing Runnable cannot leave later tests
            // printing into a dead buffer.
            if (p_err) System.setErr(old); else System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void generatedBoardIsPrintedAndReadBack() throws IOException {
        String out = capture(false, () -> Board.main(new String[] {"5", "7", "0.5"}));
        assertTrue(out.startsWith("5 7\n"));
        File file = File.createTempFile("board", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), out);
        String rows = new Board(file).showBoard();
        // The board read back must equal the printed body, with trailing whitespace trimmed and
        // one newline restored.
        assertEquals(out.substring("5 7\n".length()).trim() + "\n", rows);
        assertTrue(rows.matches("([m_]{7}\n){5}"));
        // These assertions show the third argument acting as mine density: 1.0 makes every tile
        // 'm' and 0.0 makes none.
        assertEquals("mmm\nmmm\n", new Board(2, 3, 1.0).showBoard());
        assertEquals("___\n___\n", new Board(2, 3, 0.0).showBoard());
    }

    @Test
    public void badArgumentsPrintUsage() {
        String err = capture(true, () -> Board.main(new String[] {"5", "x"}));
        assertTrue(err.contains("NumberFormatException"));
        assertTrue(err.contains("USAGE: Board h w m"));
    }

    @Test
    public void tileMatchesEachPatternCharacter() {
        Tile three = new Tile('_');
        three.setMarking('3');
        Tile unknown = new Tile('m');
        Tile marked = new Tile('m');
        marked.setMarking('M');
        Tile edge = new Board(1, 1, 0.0).getTile(-1, 0);
        // Rows of expected follow tiles in order and columns follow kinds. '*' matches every tile,
        // 'a' only an opened number, '?' only an unopened unmarked tile, 'M' only a flagged one,
        // '|' only the off-board edge, and '-' both the number tile and the edge.
        String kinds = "*a3?M-|";
        boolean[][] expected = {
            {true, true, true, false, false, true, false},
            {true, false, false, true, false, false, false},
            {true, false, false, false, true, false, false},
            {true, false, false, false, false, true, true},
        };
        Tile[] tiles = {three, unknown, marked, edge};
        for (int t = 0; t < tiles.length; t++) {
            for (int k = 0; k < kinds.length(); k++) {
                assertEquals(t + " " + kinds.charAt(k), expected[t][k], tiles[t].matches(kinds.charAt(k)));
            }
        }
        assertFalse(three.matches('4'));
        try {
            three.matches('X');
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("X is not a valid character for a pattern", e.getMessage());
        }
    }

    @Test
    public void clickOpensZerosAndRejectsOffBoard() throws IOException {
        // The mine sits in the corner opposite the click, so opening (2,2) spreads through the
        // zeros and stops at the numbered tiles. This leaves "?10\n110\n000\n".
        Board board = new Board(boardFile(null, "m__", "___", "___"));
        assertFalse(board.click(2, 2));
        assertEquals("?10\n110\n000\n", board.showMarkings());
        assertTrue(board.click(0, 0));
        // Row 3 and column 3 lie just past a 3x3 board. Like negatives, they must throw with the
        // point in the message.
        for (int[] p : new int[][] {{3, 0}, {0, 3}, {-1, 0}, {0, -1}}) {
            try {
                board.click(p[0], p[1]);
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Not a valid point: " + p[0] + ' ' + p[1], e.getMessage());
            }
        }
    }

    @Test
    public void guessClicksSafeTilesThenMarksMines() throws IOException {
        Board board = new Board(boardFile(null, "m_"));
        // On "m_" the safe tile is opened first and shows 1. The next call flags the mine, and
        // once nothing is unknown the helper returns null.
        assertArrayEquals(new int[] {0, 1}, board.goodGuess());
        assertArrayEquals(new int[] {0, 0}, board.goodGuess());
        assertEquals("M1\n", board.showMarkings());
        assertNull(board.goodGuess());
    }

    @Test
    public void predicatesSeeTheBoundVariables() throws IOException {
        Board board = new Board(boardFile(null, "mm_", "___", "___"));
        board.click(2, 2);
        assertEquals("???\n221\n000\n", board.showMarkings());
        // Anchored at (0,0), '*' covers (0,0), '?' covers (0,1), and 'a' binds the 2 at (1,0). Two
        // mines and seven safe tiles minus six opened give the totals 2 and 1.
        String[] tableau = {"*?", "a-"};
        String[] predicates = {"(= a 2)", "(= matched-unkns 1)", "(= matched-mines 0)", "(= total-mines-remaining 2)",
            "(= total-non-mines-remaining 1)"};
        assertArrayEquals(new int[] {0, 0}, board.applyPattern(new MinePattern("two", tableau, predicates)));
        // No anchor puts 'a' on a 1 while '?' covers an unknown, so the pattern finds no match.
        predicates[0] = "(= a 1)";
        assertNull(board.applyPattern(new MinePattern("one", tableau, predicates)));
        board.getTile(0, 0).setMarking('M');
        // The counts here show that matched-unkns and matched-mines describe what the '*' cells
        // covered. The flagged (0,0) turns 1/0 into 0/1, and the mines remaining drop from 2 to 1.
        assertArrayEquals(new int[] {0, 0}, board.applyPattern(new MinePattern("marked", tableau,
            new String[] {"(= matched-unkns 0)", "(= matched-mines 1)", "(= total-mines-remaining 1)"})));
    }

    @Test
    public void patternsHangOffTheEdges() {
        Board board = new Board(3, 3, 0.0);
        // A '|' cell must land off the board, so the returned anchor can be negative when the
        // pattern hangs over the top-left.
        assertArrayEquals(new int[] {-1, -1}, board.applyPattern(new MinePattern("top-left", new String[] {"||", "|?"}, null)));
        assertArrayEquals(new int[] {2, 2}, board.applyPattern(new MinePattern("bottom-right", new String[] {"?|", "||"}, null)));
        assertNull(board.applyPattern(new MinePattern("no-unknowns", new String[] {"||", "||"}, null)));
    }

    @Test
    public void executeFlagsActOnTheirTiles() throws IOException {
        // With the anchor at (0,0), the '*' cells are (0,0) and (1,1), and the '?' cells are (0,1)
        // and (1,0). Each iteration sets exactly one flag. Case 0 flags the '*' tiles, case 1
        // clicks them, case 2 flags all four, and case 3 clicks all four.
        String[] expected = {"M?\n?M\n", "1?\n??\n", "MM\nMM\n", "11\n1?\n"};
        for (int k = 0; k < expected.length; k++) {
            Board board = new Board(boardFile(null, "__", "_m"));
            MinePattern patt = new MinePattern("flags", new String[] {"*?", "?*"}, null);
            patt.mark_matched_unknowns = (k == 0);
            patt.click_matched_unknowns = (k == 1);
            patt.mark_unknowns = (k == 2);
            patt.click_unknowns = (k == 3);
            // Only the clicking cases touch the mine at (1,1), so execute returns true for k = 1
            // and 3.
            assertEquals(k % 2 == 1, board.execute(patt, 0, 0));
            assertEquals(expected[k], board.showMarkings());
        }
    }
}
