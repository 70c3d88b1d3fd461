package com.daltedex.smartdialer.usage;

import com.daltedex.usage.IUsageAssist;

/**
 * The host's side of the usage recorder.
 */
public class UsageAssist implements IUsageAssist {
}
