// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in of the ODX checker host's message queue, which takes the findings of the rules.
 */
public interface IF_MessageQueue
{
    void writeMessage(String ruleClassName, String messageId, String message, int level, boolean rtRelevance,
                      XmlObject element);
}
