/*
 * Empty public class with no members.
 */
package com.fenvarex.jaux.jx;

public class JxAgent
{
}
