/*
 * Validates a PDX container's catalog against an XML configuration loaded by init. execute derives
 * the container type, checks the catalog SHORT-NAME against a type-specific regex, then filters
 * the configuration with filter_uc to the directories and files valid for that type and audience.
 * From the filtered configuration it builds sets of mandatory and optional directories and file
 * names, a directory-to-file-elements map and a per-pattern match counter, and walks every ABLOCK
 * FILE entry against them. Afterwards it reports pattern counts outside count-min or count-max and
 * every mandatory file or directory never matched. init must succeed before execute, since execute
 * reads config.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import odx201.ODX;
import odx201.cc.CATALOG;
import odx201.cc.FILE;

import org.apache.xmlbeans.XmlObject;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Checks the SHORT-NAME of the catalog and that the PDX-Container holds all
 * mandatory and only allowed directories and files, as configured in
 * BMW_PC_013.xml for the detected container type and audience. The MIME-TYPEs
 * of the files are checked as well.
 */
public class BMW_PC_013 extends AbstractRule
{

	/**
	 * Limits execute to one run until reset; it is set before any check, so a run that stops early
	 * for a missing catalog or ZIP map also uses it up.
	 */
	private boolean ruleExecuted = false;
	/**
	 * Configuration document set by init; filter_uc works on a copy of its root.
	 */
	private Document config = null;

	public BMW_PC_013()
	{
		super();
	}

	public void execute(final ODX odx, final IF_OdxDataStorage storage,
			final IF_MessageQueue mq, final int lang)
	{
		if (ruleExecuted)
			return;
		ruleExecuted = true;

		CATALOG cc = storage.getCatalog();
		if (cc == null)
			return;
		Set root_dirs = new HashSet();

		Map zip = storage.getZIPEntries();
		// When storage gives no ZIP map, execute returns before any check, including the
		// SHORT-NAME check.
		if (zip != null)
		{
			Object[] zipentries = zip.keySet().toArray();
			for (int i = 0; i < zipentries.length; i++)
			{

				String zipentry = (String) zipentries[i];
				int ind_slash = zipentry.indexOf('/');
				// we must not have more than one directory on root
				if (ind_slash >= 0)
				{
					// The root directory of an entry is the text before its first '/'; entries
					// without a slash add nothing. Example: "X/index.xml" and "Y/a.odx" give two
					// root dirs and trigger BMW_PC_013-02.
					root_dirs.add(zipentry.substring(0, ind_slash));
				}
			}
		}
		else
		{
			return;
		}
		if (root_dirs.size() > 1)
		{
			// report an error
			report(lang, "BMW_PC_013-02",
					"PDX contains more than one Directory on root.", null, cc,
					mq);
		}
		
	    String container_type = BMW_SharedMethods.getPDXType(cc);
	    // A missing or unknown container type is reported and every further check is skipped,
	    // since the regex choice and the config filter both depend on the type.
	    if (container_type == null || container_type.equals("unknown")) {
	    	report(lang, "BMW_PC_013-10", "Unknown container type. Check the SDG structure!", null, cc, mq);
	    } else {
		
		String cc_shortname = cc.getSHORTNAME();
		Pattern ct_regex = null;
		if(container_type.equals(BMW_SharedMethods.pdxtype_component)){
			// Component containers pick one of two regexes by shape: a SHORT-NAME that splits on
			// "__" into three parts, such as "AB__CD__EF_001_002_003", must match the first; any
			// other count uses the second, which expects a four-character prefix.
			if(cc_shortname.split("__").length == 3)
				ct_regex =  Pattern.compile("[A-Z_0-9]{2,8}__[A-Z_0-9]{1,8}__[A-Z0-9_]{1,20}_[0-2][0-9]{2}_[0-2][0-9]{2}_[0-2][0-9]{2}");
			else
				ct_regex =  Pattern.compile("[A-Z0-9]{4}_[A-Z_0-9]{2,8}__[A-Z_0-9]{1,8}_[0-2][0-9]{2}_[0-2][0-9]{2}_[0-2][0-9]{2}");
		} else {
			ct_regex = BMW_SharedMethods.getContainerShortnameRegex(container_type);
		}
		Matcher m = ct_regex.matcher(cc_shortname);
		// matches needs the whole SHORT-NAME to fit; a mismatch is reported but the file checks
		// still run.
		if (!m.matches())
			report(
					lang,
					"BMW_PC_013-01",
					"The shortname of the CC (index.xml) is not set correctly or the container type could not be detected.",
					null, cc, mq);

		String audience = null;
		// For I-level containers the audience is the single character at index 15 of the
		// SHORT-NAME. For other types, or shorter names, audience stays null, and filter_uc then
		// drops every directory and file that lists audiences.
		if (container_type.equals(BMW_SharedMethods.pdxtype_ilevel) && cc_shortname.length() > 15){  // container type
			audience = cc_shortname.substring(15, 16);
				}
		
		// keep only the elements for this container type and audience
		Element config_root = filter_uc (config, container_type, audience);
		// Only directory elements kept by filter_uc feed the sets below.
		List dirs = config_root.elements( "directory" );
		Set mandatory_dirs = new HashSet();
		Set optional_dirs = new HashSet();
		Set mandatory_files = new HashSet();
		Set optional_files = new HashSet();
		// Maps each dir-name to the list of its file elements, looked up per directory during the
		// walk over FILE entries.
		HashMap dir_files = new HashMap();
		HashMap pattern_counter = new HashMap(); // every file-pattern => number of files matching it
		
		for (Iterator conf_it = dirs.iterator(); conf_it.hasNext(); )
		{
		    Element dir = (Element) conf_it.next();
		    String dir_name = dir.elementText( "dir-name" );
		    Attribute dir_mandatory = dir.attribute("mandatory");
		    // Only mandatory="true" makes a directory mandatory; a missing or other value makes it
		    // optional.
		    if (dir_mandatory != null && dir_mandatory.getStringValue().equals("true")) mandatory_dirs.add(dir_name);
		    else optional_dirs.add(dir_name);

		    Element file_list = dir.element("file-list");
		    if (file_list != null)
			{
				List files = file_list.elements("file");
				List file_elems = new ArrayList();

				for (Iterator file_iter = files.iterator(); file_iter.hasNext();)
				{
					Element file = (Element) file_iter.next();
					// Every pattern starts at zero so that a pattern no file matches still gets
					// its count-min check after the walk.
					if (file.element("file-pattern") != null) pattern_counter.put(file.element("file-pattern"), new Integer(0));
				    Element file_name = file.element("file-name");
				    if (file_name != null) {
				        // File names are kept by bare name, without their directory, so a
				        // mandatory name is satisfied by a match in whichever listed directory
				        // declares it.
				        Attribute file_mandatory = file_name.attribute("mandatory");
				        if (file_mandatory != null && file_mandatory.getStringValue().equals("true")) {
				            mandatory_files.add(file_name.getStringValue());
				        } else {
				            optional_files.add(file_name.getStringValue());
				        }
				       
				    }
					// When the same dir-name occurs in several directory elements, the existing
					// list is extended rather than replaced, so their files are merged.
					Object value = dir_files.get(dir_name);
					if (value == null) {
					    file_elems.add(file);
					}
					else
					{
						file_elems = (List) value;
						file_elems.add(file);
					}
					dir_files.put(dir_name, file_elems);
				}
				
			} 
		}
		
		Set done_dirs = new HashSet();
		Set done_files = new HashSet();
		Set found_mandatory_dirs = new HashSet();
		
		// Every FILE of every ABLOCK is checked; the catalog's path text, not the ZIP map, drives
		// this walk.
		XmlObject[] pfiles = cc.selectPath("$this/ABLOCKS/ABLOCK/FILES/FILE");
		for (int i = 0; i < pfiles.length; ++i)
		{

			FILE pdx_file = (FILE) pfiles[i];
			String filepathname = pdx_file.getStringValue();
			int separator = filepathname.indexOf('/');

			// Strips the root directory, then splits at the last '/'. Example: "root/a/b/x.xml"
			// gives file_dir "a/b" and file_name "x.xml"; "root/x.xml" gives file_dir "" and
			// file_name "x.xml".
			filepathname = (separator>=0) ? filepathname.substring(separator+1) : filepathname;
			separator = filepathname.lastIndexOf('/');
			String file_dir = (separator>=0) ? filepathname.substring(0,separator) : "";
			String file_name = (separator>=0) ? filepathname.substring(separator+1, filepathname.length()) : filepathname;
			// check if the dirs are valid
			if ((mandatory_dirs.contains(file_dir)) || (optional_dirs.contains(file_dir)))
			{
			    if (mandatory_dirs.contains(file_dir))
			        found_mandatory_dirs.add(file_dir);
			    done_dirs.add(file_dir);
				//das File konnte gefunden werden, also koennen wir pruefen,
				//ob es eine Datei ist, die in diesem Verzeichnis erlaubt ist
				Object value = dir_files.get(file_dir);
				Element cfg_file_name_elem, cfg_file_elem;
				// A directory with no file-list has no entry in dir_files, so every file in it
				// ends in the BMW_PC_013-06 report.
				List cfg_file_elems = (value == null) ? new ArrayList() : (List)value; 
				boolean found_file = false;
				
				Iterator cfg_files_iter = cfg_file_elems.iterator();
				while (cfg_files_iter.hasNext()) {
				    cfg_file_elem = (Element)cfg_files_iter.next();
				    cfg_file_name_elem = cfg_file_elem.element("file-name");

				    if (cfg_file_name_elem != null) {
					    String cfg_mime, cfg_filename = cfg_file_name_elem.getStringValue();
						// A dir/name pair already matched is skipped, so a second FILE with the
						// same directory and name cannot reuse that entry and is reported as not
						// allowed unless a later pattern matches it.
						if (done_files.contains(file_dir + "/" + cfg_filename))
								continue;
					    if (file_name.equals(cfg_filename)) {
							found_file = true;
							done_files.add(file_dir + "/" + file_name);
							// Removal marks the mandatory file as found; names left after the walk
							// are reported as missing.
							if (mandatory_files.contains(file_name)) {
								mandatory_files.remove(file_name);
							}
						    cfg_mime = cfg_file_name_elem.attributeValue("mime-type");
						    // The MIME-TYPE check applies only when the config gives a mime-type;
						    // then an absent or different MIME-TYPE on the FILE is reported.
						    if (cfg_mime != null) {
								if (!pdx_file.isSetMIMETYPE() || !pdx_file.getMIMETYPE().equals(cfg_mime)) {
								    report(
									lang,
									"BMW_PC_013-09",
									"Wrong MIME-TYPE for file \"{0}\" in index.xml (CC). (found: {1}, expected: {2})",
									new Object[] { filepathname, pdx_file.getMIMETYPE(), cfg_mime },
									pdx_file,
									mq);
								}
						    }						    
						    // The first matching file-name ends the search for this FILE.
						    break;
					    }
				    }
				    else
					{
						// allowed files given as a regular expression
						Element cfg_file_pattern_elem = cfg_file_elem.element("file-pattern");
						// A file element with neither file-name nor file-pattern is ignored.
						if (cfg_file_pattern_elem == null)
							continue;
						String cfg_mime, cfg_filepattern = cfg_file_pattern_elem.getStringValue();

						// The pattern must match the whole file name; an invalid regex is logged
						// and counts as no match, leaving the file to be reported as not allowed
						// if nothing else matches.
						try {
							if (file_name.matches(cfg_filepattern)) {
								found_file = true;
							}
						} catch (PatternSyntaxException e) {
							logger.error("Not a valid regular expression!"+cfg_filepattern);												
						}
						if (!found_file)
							continue;
				        cfg_mime = cfg_file_pattern_elem.attributeValue("mime-type");
				        if (cfg_mime != null) {
							if (!pdx_file.isSetMIMETYPE() || !pdx_file.getMIMETYPE().equals(cfg_mime)) {
							    report(lang, "BMW_PC_013-09", "Wrong MIME-TYPE for file \"{0}\" in index.xml (CC). (found: {1}, expected: {2})",
							    	   new Object[] {filepathname, pdx_file.getMIMETYPE(), cfg_mime},
							    	   pdx_file,
							    	   mq);
							}
				        }
				        // Each FILE matching a pattern adds one to that pattern's counter; the
				        // loop breaks on the first matching pattern, so a file counts toward one
				        // pattern only.
				        Object pc = pattern_counter.get(cfg_file_pattern_elem);
				        if (pc==null) {
				            pattern_counter.put(cfg_file_pattern_elem, new Integer(1));
				        } else {
				            Integer counter = (Integer)pc;
				            int c  = counter.intValue();					            
				            pattern_counter.put(cfg_file_pattern_elem, new Integer(c+1));
				        }
				        break;
					}
				}

				// No file-name or pattern of the directory matched, so the FILE is not allowed
				// there.
				if (!found_file) {
					//die Datei wurde nicht gefunden und gehoert nicht in dieses Dir
					report(lang, "BMW_PC_013-06", "The file \"{0}\" is not allowed in the PDX.", new Object[] { filepathname }, pdx_file, mq);
				}
			} else if (!done_dirs.contains(file_dir)){
			    report(lang, "BMW_PC_013-04", "Directory \"{0}\" is not allowed in PDX.", new Object[] { file_dir }, pdx_file, mq);
				done_dirs.add(file_dir);
			}
		}

		 for (Iterator pat_it = pattern_counter.entrySet().iterator(); pat_it.hasNext(); ) {
		     Map.Entry keyValue = (Map.Entry)pat_it.next();
		     Element pattern = (Element)keyValue.getKey();
		     Attribute min_p = pattern.attribute("count-min");
		     Attribute max_p = pattern.attribute("count-max");
		     String filepattern = pattern.getStringValue();
		     Integer pc = (Integer)keyValue.getValue();
		     int p_counter = pc.intValue();
		     // -1 stands for an absent count-min or count-max and disables that bound.
		     int min_pat = -1, max_pat = -1;
		     if (min_p!=null)
		         min_pat = new Integer(min_p.getValue()).intValue();
		     if (max_p!=null)
		         max_pat = new Integer(max_p.getValue()).intValue();
		     
		     // A pattern with count-min above count-max is logged and skipped without any report.
		     if ((min_pat > -1 && max_pat > -1) && min_pat > max_pat) {
		         logger.error("count-min > count-max for pattern" + filepattern);
		         continue;
		     }
		     // Climbs from file-pattern through file and file-list to the directory element to
		     // name the directory in the messages.
		     String pat_dir = pattern.getParent().getParent().getParent().element("dir-name").getStringValue();
		     
		     // Example: count-min 1 with no matching FILE leaves p_counter at 0 and reports
		     // BMW_PC_013-07; count-max 2 with three matches reports BMW_PC_013-08.
		     if (min_pat > -1 && p_counter < min_pat)
		         report(lang,
                        "BMW_PC_013-07",
                        "Only \"{0}\" files are matching pattern \"{1}\" in directory \"{2}\", there must be at least \"{3}\".",
                        new Object[] {new Integer(p_counter), filepattern, pat_dir, new Integer(min_pat)},
                        cc,
                        mq);
		     if (max_pat > -1 && p_counter > max_pat)
		         report (lang,
		                 "BMW_PC_013-08",
		                 "\"{0}\" files are matching pattern \"{1}\" in directory \"{2}\", there are only \"{3}\" files matching the pattern allowed.",
		                 new Object[] {new Integer(p_counter), filepattern, pat_dir, new Integer(max_pat)},
		                 cc,
		                 mq);
		        
		 }
		 
		// All mandatory files must be found
         if (!mandatory_files.isEmpty()) {
             // One report per mandatory file name never matched during the walk.
             for ( Iterator mf_it = mandatory_files.iterator(); mf_it.hasNext(); )
             {
                 String missing_file = (String) mf_it.next();
                 report (lang,
                         "BMW_PC_013-05",
                         "Mandatory file \"{0}\" not found in PDX.",
                         new Object[] { missing_file }, cc, mq);
             }
         }

         // Mandatory directories that held at least one FILE are removed; each one left is
         // reported as missing.
         for ( Iterator fd_it = found_mandatory_dirs.iterator(); fd_it.hasNext(); ) {
             String found_dir = (String)fd_it.next();
             if (mandatory_dirs.contains(found_dir)) {
                 mandatory_dirs.remove(found_dir);
             }
         }

         if (!mandatory_dirs.isEmpty()) {
			for ( Iterator md_it = mandatory_dirs.iterator(); md_it.hasNext(); )
			{
				String missing_dir = (String) md_it.next();
				report(lang,
						"BMW_PC_013-03",
						"Mandatory directory \"{0}\" not found in PDX.",
						new Object[] { missing_dir }, cc, mq);
			}
		}
	    }
	}

	/**
	 * Method to remove the use-case and audience mismatches.
	 *
	 * Remove all directories and files that are not in the presented use-case
	 * or audience from a copy of the given document's root element.
	 *
	 * @param doc
	 * @param uc
	 * @param aud
	 * @return Element with the removed mismatches
	 * 
	 */
	private Element filter_uc(final Document doc, final String uc, final String aud)
	{
		Element root = doc.getRootElement();
		// Filtering works on a copy, so config keeps every entry for the next run with another
		// container type or audience.
		Element copy = (Element) root.createCopy();

		// get all directories
		List directorys = copy.elements("directory");

		// iterate over the list and remove the elements based on
		// the given use-case and audience
		Iterator iter = directorys.iterator();
		while (iter.hasNext())
		{
			Element directory = (Element) iter.next();
			// A directory without a use-cases element is kept for every type; with one, it is
			// removed unless some child's text equals uc.
			Element dirUcs = directory.element("use-cases");
			if (dirUcs != null) {
				List dirUcList = dirUcs.elements();
				boolean foundUc = false;
				for (Iterator uc_it = dirUcList.iterator();uc_it.hasNext();) {
				    Element dirUc = (Element)uc_it.next();			    
					String value = dirUc.getStringValue();
					if (value.equals(uc)){
					    foundUc = true;
					    break;
					}
				}
				if (!foundUc)
					copy.remove(directory);
			}
			// The same rule applies to audiences; with aud null no text equals it, so any
			// directory listing audiences is removed.
			Element dirAuds = directory.element("audiences");
			if (dirAuds != null) {
				List dirAudList = dirAuds.elements();
				boolean foundAud = false;
				for (Iterator aud_it = dirAudList.iterator();aud_it.hasNext();) {
				    Element dirAud = (Element)aud_it.next();			    
					String value = dirAud.getStringValue();
					if (value.equals(aud)) {
					    foundAud = true;
					    break;
					}
				}
				if (!foundAud)
					copy.remove(directory);
			}
			
			// Files inside the directory are filtered by the same two rules and removed from their
			// file-list.
			Element files = directory.element("file-list");
			if (files != null) {
				List fileList = files.elements();
				Iterator iterator = fileList.iterator();
				while (iterator.hasNext())
				{
					Element file = (Element) iterator.next();
					// step over the use-cases of a file to check for existence
					Element fileUcs = file.element("use-cases");
					if (fileUcs != null) {
						List fileUcList = fileUcs.elements();
						boolean foundUc = false;
						for (Iterator fuc_it = fileUcList.iterator();fuc_it.hasNext();) {
						    Element fuc = (Element)fuc_it.next();
							String value = fuc.getStringValue();
							if (value.equals(uc)) {
							    foundUc = true;
							    break;
							}
						}
						if (!foundUc)
							files.remove(file);
					}
					Element fileAuds = file.element("audiences");
					if (fileAuds != null) {
						List fileAudList = fileAuds.elements();
						boolean foundAud = false;
						for (Iterator faud_it = fileAudList.iterator();faud_it.hasNext();) {
						    Element faud = (Element)faud_it.next();
							String value = faud.getStringValue();
							if (value.equals(aud)) {
							    foundAud = true;
							    break;
							}
						}
						if (!foundAud) 
							files.remove(file);
					}
				}
			}
		}
		return copy;
	}

	public void reset()
	{
		// Clears the guard so the next execute runs all checks again.
		ruleExecuted = false;
	}

	public String getDescription(int lang)
	{
		return getString(
				lang,
				"BMW_PC_013-ld",
				"Prüfung des SHORT-NAME am CATALOG. Prüfung ob alle erforderlichen Dateien und ausschließlich zulässige Dateien im PDX-Container existieren. Zusätzlich werden die in der CATALOG-Datei definierten MIME-TYPEs geprüft.",
				null);
	}

	public String getShortDescription(int lang)
	{
		return getString(lang, "BMW_PC_013-sd",
				"Check files allowed in the PDX-container and MIME types.",
				null);
	}

	public int getLevel()
	{
		return 2;
	}

	public int getPrio()
	{
		return 14;
	}

	public boolean getRTRelevance()
	{
		return true;
	}

	public String getRuleVersion()
	{
		String cvsVer = "$Revision: 664 $";
		// Returns the number between the first and last space, here "664".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	public boolean init(File ruledir)
	{
		// Returns false when BMW_PC_013.xml cannot be loaded from the rule directory; config is
		// then left unchanged.
		Document conf = loadXmlFile(ruledir, "BMW_PC_013.xml");
		if (conf == null) {
			return false;
		} else {
			config = conf;
		}
		return true;
	}
}
