package com.jaltatia.panther.util;

import com.izforge.izpack.util.AbstractUIProcessHandler;

/**
 * A class the installer runs with arguments, as a ProcessPanel {@code <executeclass>} job.
 */
public interface IExecutableClass {

	/**
	 * @return 0 on success, any other value on failure
	 */
	int execute(String[] args) throws ExecutableClassException;

	/**
	 * The method stock IzPack's ProcessPanel looks up by reflection; a job succeeds when
	 * execute returns 0.
	 */
	default boolean run(AbstractUIProcessHandler handler, String[] args) {
		try {
			return execute(args) == 0;
		} catch (ExecutableClassException e) {
			// A thrown exception is logged as an error line and counts as a failure, just like a
			// nonzero return.
			handler.logOutput(e.getErrorMessage(), true);
			return false;
		}
	}
}
