// Stand-in for DBFlow's ConditionGroup: conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public static ConditionGroup clause(SQLOperator... conditions) {
        ConditionGroup group = new ConditionGroup();
        group.conditions.addAll(Arrays.asList(conditions));
        return group;
    }

    /**
     * Conditions are only ever joined with AND in this stub, whereas DBFlow's ConditionGroup can
     * also join with OR through or().
     */
    public ConditionGroup and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (SQLOperator condition : conditions) {
            String part = condition.getQuery();
            if (part.isEmpty()) {
                continue;
            }
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(part);
        }
        return query.toString();
    }
}
