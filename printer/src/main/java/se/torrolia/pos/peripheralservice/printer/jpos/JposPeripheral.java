/*
 * Declares the JavaPOS lifecycle and information calls shared by peripherals: open by logical
 * device name, claim with a timeout, enable, release and close, plus health checks and descriptive
 * getters. Only getState cannot throw JposException.
 */
package se.torrolia.pos.peripheralservice.printer.jpos;

import jpos.JposException;

public interface JposPeripheral {
  void open(String deviceName) throws JposException;
  void close() throws JposException;
  void claim(int timeout) throws JposException;
  void release() throws JposException;
  void setDeviceEnabled(boolean deviceEnabled) throws JposException;
  boolean getDeviceEnabled() throws JposException;
  boolean getClaimed() throws JposException;
  void checkHealth(int level) throws JposException;
  /**
   * In JavaPOS this text reports the result of the most recent checkHealth call.
   */
  String getCheckHealthText() throws JposException;
  int getState();
  String getDeviceControlDescription() throws JposException;
  int getDeviceControlVersion() throws JposException;
  String getDeviceServiceDescription() throws JposException;
  int getDeviceServiceVersion() throws JposException;
  String getPhysicalDeviceName() throws JposException;
  String getPhysicalDeviceDescription() throws JposException;
}
