package elvovo;

import RalvoTix.CalAlarmCore;

/**
 * Wraps a CalAlarmCore; package code reads it through getWrapped.
 */
public class CalAlarm implements Cloneable {
	
	// Internal use only
	
	CalAlarm(CalAlarmCore wrapped) { this.wrapped = wrapped; }
	CalAlarmCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalAlarmCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalAlarm() {
		wrapped = new CalAlarmCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalAlarm((CalAlarmCore)wrapped.clone());
	}	
}
