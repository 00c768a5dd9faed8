/*
 * Declares an empty abstract base class with no members for subclasses.
 */
package com.talberex.hadits

abstract class LocalPlugin
