import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * The abstract rule class of the BMW specific rules.
 */
public abstract class BMWAbstractRule extends AbstractRule
{
    /** The available locales, indexed by the language index. */
    private Locale[] locales = { new Locale("en"), new Locale("de") };
    
    /**
     * This method inserts a new message into the message queue.  The message
     * text is taken from a resource file corresponding to the value of language
     * and can contain parameters.
     * 
     * @param language The index of the language (0 = en, 1 = de)
     * @param messageId The id of the message, used to retrieve the resource files text
     * @param defaultMessage a default message pattern. If invalid Parameters are passed the defaultMessage will be used
     * @param arguments The parameters, may be null
     * @param json The odx object to which the message is related
     * @param mq The message queue
     * @param level The level
     */
    public void report(int language, String messageId, String defaultMessage, Object[] arguments,
                       XmlObject json, IF_MessageQueue mq,int level)
    {
        // Retrieve text from resources file
        String message = getString(language, messageId, defaultMessage, arguments);
        // The rule's class name is passed as the message source. This overload uses the caller's
        // level instead of getLevel(), so one rule can emit messages of different severities.
        mq.writeMessage(this.getClass().getName(),
                        messageId,
                        message,
                        level,
                        getRTRelevance(),
                        json);
    }
    
    /**
     * The level comes from getLevel(), which each concrete rule overrides to set its own severity.
     */
    @Override
    public void report(int language, String messageId, String defaultMessage, Object[] arguments,
                       XmlObject json, IF_MessageQueue mq)
    {
        // Retrieve text from resources file
        String message = getString(language, messageId, defaultMessage, arguments);
        mq.writeMessage(this.getClass().getName(),
                        messageId,
                        message,
                        this.getLevel(),
                        getRTRelevance(),
                        json);
    }
    
    /**
     * This method retrieves a string with parameters from the resource file.
     * 
     * @param language The index of the language (0 = en, 1 = de)
     * @param messageId The id of the message, used to retrieve the resource files text
     * @param defaultMessage a default message pattern. If invalid Parameters are passed the defaultMessage will be used, too
     * @param arguments The parameters
     */
    @Override
    public String getString(int language, String messageId, String defaultMessage, Object[] arguments)
    {
        // Starting from the default means any failure below (unknown language, missing bundle or
        // key) still leaves a usable pattern.
        String message = defaultMessage;

        try 
        {
            // Only indices 0 and 1 exist in locales. An out-of-range index is turned into an
            // exception here, so it falls back to the default pattern instead of escaping as an
            // array index error.
            if((language < 0) || (language > 1)) { throw new IllegalArgumentException("Unknown language index: "+language); }
            //use classLoader of implementing rule
            ResourceBundle resourceBundle = ResourceBundle.getBundle(getResourceName(), locales[language],this.getClass().getClassLoader());
            // A key that is missing from the bundle raises MissingResourceException, which is
            // ignored and keeps the default pattern.
            message = resourceBundle.getString(messageId);
        }
        catch(IllegalArgumentException e)
        {
            logger.debug("Could not find resource: "+e);
        }
        catch(MissingResourceException mre)
        {
            // message not specified in the resource file
        }
        
        //make sure we have the same amount of parameter as expected for the message string
        try
        {
            // MessageFormat treats a single quote as an escape, so a literal apostrophe in a
            // resource text or default pattern must be written as two quotes.
            return MessageFormat.format(message, arguments);
        }
        catch(IllegalArgumentException iae)
        {
            logger.debug("The pattern "+message+" could not be formatted with the arguments: "+Arrays.asList(arguments).toString());
            // The fallback is the raw default pattern, so its placeholders such as {0} appear
            // unfilled in the message.
            return defaultMessage;
        }
    }
    
    /**
     * Returns an input stream to the file in the given location. Probes first to load the file from the given
     * directory and if it was not found, looks for the file in the classpath. Return null if the file was not found.
     * 
     * @param dir The directory where the file is located
     * @param filename The name of the file
     * @return An input stream or null if the file was not found
     */
    protected InputStream getInputStream(File dir, String filename)
    {
        // Try to open input stream from file
        InputStream in = null;

        // The file in the directory wins over the classpath. The classpath lookup uses getClass(),
        // so it resolves against the concrete rule's class, and a name without a leading '/' is
        // taken relative to that class's package.
        try
        {
            in = new FileInputStream(new File(dir, filename));
        }
        catch(FileNotFoundException e)
        {
            // Try to open from classpath
            in = getClass().getResourceAsStream(filename);
        }

        // This is null only when neither the directory nor the classpath supplied the file.
        if(in == null)
        {
            logger.error("File "+filename+" not found");
            return null;
        }
        
        return in;
    }
    
    /**
     * Loads the file with the given filename from the provided directory, and returns
     * a Properties object for the file. Returns <code>null</code> if the file can not
     * be loaded or it is not a well formed property file.
     * 
     * @param dir The directory where the file is located
     * @param filename The name of the properties file
     * @return The Properties object or null
     */
    protected Properties loadProperties(File dir, String filename)
    {
        // Try to open input stream
        InputStream in = getInputStream(dir, filename);
        
        if(in == null)
        {
            return null;
        }

        Properties props = new Properties();

        try
        {
            props.load(in);
        }
        catch(IOException e)
        {
            logger.error("Could not load the file "+filename+": "+e);
            return null;
        }
        finally
        {
            // A return inside finally replaces the normal result, so a failing close() yields null
            // even after a successful load.
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                return null;
            }
        }

        return props;
    }
    
    /**
     * Loads the provided file and creates an XML object of it. If the file is not an XML file or can not 
     * be opened <code>null</code> is returned.
     * @param dir The directory or null if the file is in the classpath 
     * @param filename The name of the file to load
     * @return The XML object or null
     */
    @Override
    protected Document loadXmlFile(File dir, String filename)
    {
        // Try to open input stream
        InputStream in = getInputStream(dir, filename);
        
        if(in == null)
        {
            return null;
        }

        SAXReader reader = new SAXReader();
        Document document;
        try
        {
            // A parse failure ends with null rather than a partial document.
            document = reader.read(in);
        }
        catch(DocumentException e)
        {
            logger.error("Error reading the file "+filename+": "+e);
            return null;
        }
        finally
        {
            // As in loadProperties, a failing close() discards an already parsed document and
            // returns null.
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                return null;
            }
        }

        return document;
    }
}
