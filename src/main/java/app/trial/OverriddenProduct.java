/*
 * Stands in for a wrapped b.a.a.a.h. The superclass is built from "{}" and "", and every
 * overridden accessor, plus equals, hashCode and toString, reads the wrapped object instead, so
 * only g() can differ from it.
 */
package app.trial;

import org.json.JSONException;

// Delegates to a wrapped purchase; a non-null override replaces the result of g()
public class OverriddenProduct extends b.a.a.a.h {
    public b.a.a.a.h product;
    public Boolean override;

    public OverriddenProduct(b.a.a.a.h product, Boolean override) throws JSONException {
        super("{}", "");
        this.product = product;
        this.override = override;
    }

    @Override
    public String a() {
        return product.a();
    }

    @Override
    public String b() {
        return product.b();
    }

    @Override
    public int c() {
        return product.c();
    }

    @Override
    public String d() {
        return product.d();
    }

    @Override
    public String e() {
        return product.e();
    }

    @Override
    public boolean equals(Object obj) {
        // obj is handed to the wrapped product unchanged, so the answer is whatever the wrapped
        // product's equals says about obj.
        return product.equals(obj);
    }

    @Override
    public String f() {
        return product.f();
    }

    @Override
    public boolean g() {
        if (override == null) { return product.g(); }
        return override;
    }

    @Override
    public int hashCode() {
        return product.hashCode();
    }

    @Override
    public String toString() {
        return product.toString();
    }
}
