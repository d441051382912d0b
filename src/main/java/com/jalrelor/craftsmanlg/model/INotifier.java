/*
 * Single-method contract that passes an arbitrary object to its implementer.
 */
package com.jalrelor.craftsmanlg.model;

public interface INotifier {
    public void notify(Object object);
}
