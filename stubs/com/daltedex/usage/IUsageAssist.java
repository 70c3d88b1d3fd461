// Stand-in for the assist type of the maker's usage library: what the app hands UsageRecorder.initialize.
package com.daltedex.usage;

/**
 * The app's side of the usage recorder. Nothing of it is read here: the records are only logged.
 */
public interface IUsageAssist {
}
