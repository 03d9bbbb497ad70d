// Stand-in for the Soong ORM's Model: a row with a local _id; creating one registers its class's table with Soong.
package io.vokal.soong;

public class Model {
    public long _id;

    public Model() {
        Soong.register(getClass());
    }
}
