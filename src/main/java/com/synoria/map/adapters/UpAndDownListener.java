/*
 * Callbacks for a panel opening, closing, or being given a height.
 */
package com.synoria.map.adapters;

public interface UpAndDownListener {
   void onOpen();
   void onClose();
   void onAssignHeight(int height);
}
