// Stand-in for DBFlow's Model: a marker interface for table classes.
package com.raizlabs.android.dbflow.structure;

public interface Model {
}
