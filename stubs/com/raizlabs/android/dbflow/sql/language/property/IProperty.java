// Stand-in for DBFlow's IProperty: a marker for column properties.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
}
