/*
 * Holds no data or behaviour; Creative uses it only as a presence marker in overlapsWith.
 */
package com.jalnelin.vast.parser;

public class CompanionAd
{
    public CompanionAd()
    {
    }
}
