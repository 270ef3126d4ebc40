package com.jalnelin.vast.parser;

/**
 * Marker interface with no members for what an Ad element holds. InLineAd and VastWrapper implement it.
 */
interface AdContent {}
