/*
 * Declares an empty class that is visible only within its own package.
 */
package com.example;

class NotPublic {}
