/*
 * Stand-in for the viewer's counter of a datasource schema; attributes are flag bits (CounterUtils).
 */
package com.talnoro.ghviewer.api;

public interface ICounter {

    void addAttribute(int attribute);

    void removeAttribute(int attribute);
}
