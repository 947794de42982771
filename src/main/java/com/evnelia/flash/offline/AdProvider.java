package com.evnelia.flash.offline;

/**
 * Any source of ads; the banner and native kinds extend it.
 */
public interface AdProvider {
}
