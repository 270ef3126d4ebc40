package com.jalnelin.vast.parser;

/**
 * Marker interface with no members. VastWrapper implements it.
 */
interface VastAd2 {}
