package com.lanveria.jsontoview.event.base;

/**
 * A click listener of a layout action.
 */
public interface ActionListener extends BaseActionListener {
}
