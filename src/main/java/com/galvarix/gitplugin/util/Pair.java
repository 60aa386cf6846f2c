package com.galvarix.gitplugin.util;

import java.util.Objects;

/**
 * An immutable pair of values. Equality and hash cover both parts, so it can serve as a map key.
 */
public final class Pair<A, B> {
  private final A a;
  private final B b;

  private Pair(A a, B b) {
    this.a = a;
    this.b = b;
  }

  public static <A, B> Pair<A, B> of(A a, B b) {
    return new Pair<>(a, b);
  }

  public A a() {
    return a;
  }

  public B b() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pair<?, ?> that = (Pair<?, ?>) o;
    return Objects.equals(a, that.a) &&
           Objects.equals(b, that.b);
  }

  @Override
  public int hashCode() {
    return Objects.hash(a, b);
  }
}
