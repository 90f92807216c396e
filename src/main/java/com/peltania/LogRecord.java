package com.peltania;

/**
 * One record of the card's transaction log or load log, as TransLibReadTransRecord and
 * TransLibReadLoadRecord fill it.
 */
public class LogRecord {

}
