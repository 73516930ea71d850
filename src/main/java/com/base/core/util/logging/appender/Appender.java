/*
 * Contract for outputs that LogManager attaches to and detaches from loggers, filtered by level.
 */
package com.base.core.util.logging.appender;

import com.base.core.util.logging.Level;
import com.base.core.util.logging.Logger;

public interface Appender {
	public Logger attach(Logger lgr);
	public void detach(Logger lgr);
	public Level getLevel();
	
}
