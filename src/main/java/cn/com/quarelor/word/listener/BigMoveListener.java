/*
 * Callbacks taking an x position for showing, moving and ending moves.
 */
package cn.com.quarelor.word.listener;

public interface BigMoveListener {

	public void show(int x);
	
	public void move(int x);
	
	public void endMove(int x);
	
	public void readyMove();
	
}
