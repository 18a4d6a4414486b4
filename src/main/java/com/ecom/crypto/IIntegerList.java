/*
 * List of Integer values addressed by position; add returns the position of the new item.
 */
package com.ecom.crypto;

interface IIntegerList {
      int add(Integer item);
      void clear();
      boolean contains(Integer item);
      Integer get(int index);
      int getCount();
      void set(int index, Integer item);
}
