/*
 * Returns every queue name unchanged, with no alias lookup.
 */
package com.talnoro.a3.mq.utils;

public class MQ6AliasNameTransformer implements AliasNameTransformer {

    @Override
    public String transform(String queueName) {
        return queueName;
    }

}
