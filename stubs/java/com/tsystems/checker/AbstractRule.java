// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Stand-in of the ODX checker host's base class of the rules, with the members that the rules call.
 */
public abstract class AbstractRule implements IF_Rule
{
    protected Logger logger = LogManager.getLogger(getClass());

    public abstract int getLevel();

    public abstract boolean getRTRelevance();

    /** Writes the message, formatted by getString, to the message queue. */
    public void report(int language, String messageId, String defaultMessage, Object[] arguments,
                       XmlObject element, IF_MessageQueue mq)
    {
        mq.writeMessage(getClass().getName(), messageId, getString(language, messageId, defaultMessage, arguments),
                        getLevel(), getRTRelevance(), element);
    }

    /** Formats the default message with the arguments. */
    public String getString(int language, String messageId, String defaultMessage, Object[] arguments)
    {
        return MessageFormat.format(defaultMessage, arguments);
    }

    /** The base name of the resource bundle that holds the message texts. */
    protected String getResourceName()
    {
        return "messages";
    }

    /** Reads the XML file from the directory, else from the classpath; null when it is not found or not XML. */
    protected Document loadXmlFile(File dir, String filename)
    {
        File file = new File(dir, filename);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : getClass().getResourceAsStream("/" + filename))
        {
            return in == null ? null : new SAXReader().read(in);
        }
        catch (IOException | DocumentException e)
        {
            logger.error("Could not load the file " + filename + ": " + e);
            return null;
        }
    }

    public void reset()
    {
    }
}
