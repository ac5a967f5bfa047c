package edu.mit.smartsweeper;

public class Tile{
	protected char status;
	protected char marking;
	
	public void setMarking(char p_marking){
		marking = p_marking;
	}
	
	public char getMarking(){
		return marking;
	}
	
	/**
	 * Only the status 'm' counts as a mine; the marking plays no part.
	 */
	public boolean isMine(){
		return status == 'm';
	}
	
	/**
	 * Pattern characters: '*' any marking, a lowercase letter any digit marking, '|', '?', a digit
	 * or 'M' only that exact marking, '-' anything except 'M' or '?'. Every other character throws
	 * IllegalArgumentException.
	 */
	public boolean matches(char p_pattern) throws IllegalArgumentException{
		boolean output = false;
		if(p_pattern == '*'){
			// matches anything
			output = true;
			
		} else if((p_pattern >= 'a') && (p_pattern <= 'z')){
			if((this.marking >= '0') && (this.marking <= '9')){
				// Lowercase letters match any number
				output = true;
			} else {
				output = false;
			}
		} else if (p_pattern == '|') {
			output = ('|' == this.marking);
		} else if(p_pattern == '-') {
			output = (this.marking != 'M') && (this.marking != '?');
		} else if(p_pattern == '?'){
			output = ('?' == this.marking);
		} else if(((p_pattern >= '0') && (p_pattern <= '9')) ||
				   (p_pattern == 'M')) {
			// For bombs and numbers
			// Will not match unknowns or bombs as numbers
			output = (p_pattern == this.marking);
		} else {
			throw new IllegalArgumentException(p_pattern + " is not a valid character for a pattern");
		}
		
		return output;
	}
	
	
	/**
	 * The marking starts as '?', so until setMarking is called only '*', '?' and '-' patterns can
	 * differ from a fresh tile's result.
	 */
	public Tile(char p_status){
		status = p_status;
		this.setMarking('?'); // New tiles don't know their value yet
	}
}
