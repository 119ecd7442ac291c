/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.zendatra.shop.plugin;

public class CycleViewPager {
}
