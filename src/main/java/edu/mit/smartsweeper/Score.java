package edu.mit.smartsweeper;

/**
 * Encapsulates some scoring information
 */
public class Score {
    public int guesses;
    public int wins;
    public int losses;
    public int time_outs;
    public double time_taken;
    public double total_score;
    /**
     * Combine two Scores
     * @param score the score to add into this one
     */
    public void combine (Score score) {
        this.guesses += score.guesses;
        this.wins += score.wins;
        this.losses += score.losses;
        this.time_outs += score.time_outs;
        this.time_taken += score.time_taken;
        this.total_score += score.total_score;
    }
    /**
     * Report that you have lost another game
     * @param non_mines_left the number of safe tiles still unopened
     */
    public void lost (int non_mines_left) {
        // A loss subtracts the safe tiles still unopened, so losing late costs less than losing
        // early.
        this.total_score -= non_mines_left;
        this.losses++;
    }
    /**
     * Report that you have timed out
     * @param non_mines_left the number of safe tiles still unopened
     */
    public void timed_out (int non_mines_left) {
        this.total_score -= non_mines_left;
        this.time_outs++;
    }
    /**
     * Report that you have won a game
     * @param board the board that was won
     * @param num_guesses the number of guesses made
     * @param time_left the time remaining
     * @param time_allocated the time that was allowed
     */
    public void won (Board board, int num_guesses, long time_left, long time_allocated) {
        // A win scores the board area minus guesses plus the share of time left; for example,
        // 30x30, 4 guesses, 10000 of 30000 ms left gives 900 - 4 + 0.333 = 896.33.
        this.total_score = this.total_score + board.height * board.width - num_guesses + (((double)time_left) / time_allocated);
        this.guesses += num_guesses;
        this.time_taken += (time_allocated - time_left);
        this.wins++;
    }
    /**
     * Get your score
     * @return your total score
     */
    public double getScore() {
        return this.total_score;
    }
    /**
     * Average number of guesses per won game
     * @return average guesses
     */
    public double avgGuesses() {
        // Only won games count in the average, so with no wins this divides by zero and gives NaN.
        return ((double)(this.guesses)) / wins;
    }
    /**
     * Average time per won game
     * @return average time taken
     */
    public double avgTime() {
        return time_taken / wins;
    }
    /**
     * Give a report on this score
     * @return the report
     */
    public String report() {
        return total_score + " pts, " + wins + '-' + losses + '-' + time_outs + "; Avg Guesses: " + avgGuesses() + " Avg Time: " + avgTime();
    }
    private final void initDefaults() {
        this.guesses = 0;
        this.wins = 0;
        this.losses = 0;
        this.time_outs = 0;
        this.time_taken = 0;
    }
    /**
     * Creates a Score with defaults
     */
    public Score() {
        initDefaults();
    }
}
