// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

/**
 * Stand-in of the ODX checker host's rule interface, with the members that the host stand-in, RuleLoader
 * and RuleWrapper call.
 */
public interface IF_Rule
{
    boolean init(File ruleDir);

    void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang);

    void reset();
}
