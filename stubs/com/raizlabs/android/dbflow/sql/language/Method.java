// Stand-in for DBFlow's Method: only COUNT(*).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Method {

    private Method() {
    }

    public static IProperty count(IProperty... properties) {
        // Arguments are ignored here; DBFlow's count puts the given properties inside COUNT().
        return new Property<Object>(null, "COUNT(*)");
    }
}
