/*
 * Holds one generated view ID constant, referenced as a resource key.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131165266;
}
