package com.privirix.sdk.qcplatform.util;

import com.privirix.sdk.QCLogger;

/**
 * The platform's name for QCLogger.
 */
public class Logger extends QCLogger {
}
