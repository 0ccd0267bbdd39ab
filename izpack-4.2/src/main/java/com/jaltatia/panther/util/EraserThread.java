package com.jaltatia.panther.util;

class EraserThread implements Runnable {
	/**
	 * True while the typed characters are to be erased.
	 */
	private volatile boolean erasing;

	/** 
	 * @param prompt The prompt displayed to the user 
	 */
	public EraserThread(String prompt) {
		System.out.println(prompt);
		erasing = true;
	}

	public void run() {
		while (erasing) {
			// Backspace, space, backspace overwrites the last typed character so console input is
			// not shown.
			System.out.print("\b \b");
			try {
				// A very short sleep keeps masking close to keystrokes, at the cost of a busy
				// loop.
				Thread.sleep(2);
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	public void stopMasking() {
		this.erasing = false;
	}
}
