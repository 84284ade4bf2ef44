package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

/**
 * Dummy cash drawer for running and testing the peripheral service without configured peripheral devices.
 */
public class CashDrawerTestMock extends AbstractCashDrawerMock {



}
