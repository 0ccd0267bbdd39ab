package com.jaltatia.panther.util;

class EraserThread implements Runnable {
	/**
	 * Despite its name, true means keep erasing.
	 */
	private volatile boolean stop;

	/** 
	 * @param prompt The prompt displayed to the user 
	 */
	public EraserThread(String prompt) {
		System.out.println(prompt);
		stop = true;
	}

	public void run() {
		while (stop) {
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
		this.stop = false;
	}
}
