/*
 * Common base type for bitmap warps; it declares no members.
 */
package com.elvalia.beautylib;

public abstract class WarpEffect
{
}
