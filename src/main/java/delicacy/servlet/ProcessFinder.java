/*
 * Finds classes that directly extend delicacy.servlet.AbstractProcessores by scanning jar files or
 * a directory of compiled classes. Each candidate is loaded with Class.forName and its superclass
 * name is checked. Found names collect in a caller-supplied HashSet, which removes duplicates.
 * generateProcessorList then orders them: names starting with Table first, then System, then the
 * rest. Jars whose names begin with a listed library prefix are skipped before they are opened.
 */
package delicacy.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * this is a tool for find out the Processores of an application.
 * 
 *
 */
public class ProcessFinder
{
	public static final String ABSTRACTPROCESSOR = "delicacy.servlet.AbstractProcessores";
	
	/**
	 * Each prefix is checked with a case-sensitive startsWith against the jar file name.
	 * "log4j-core.jar" is skipped, and so is any jar whose name merely begins with a short prefix
	 * such as "org" or "jsr".
	 */
	public static final String[] JARFILENAMES =
	{
		"servlet-api" ,"xalan","urlrewrite",
		"tribes","neethi","ucanaccess","pinyin4j",
		"org","mex","jxl","juli","jtds","jsoup",
		"jettison","jalopy","wstx","wsdl4j","XmlSchema",
		"regexp","woden","websocket","mariadb","mail","jsr",
		"json","jna","jibx","jackcess","hsqldb","fluent",
		"ezmorph","bcel","activation","apache","axis2",
		"log4j","dom4j","axiom","mysql","jax","geronimo",
		"commons","http","gwt","smartgwt","javax","poi",
		"postgresql","xml"
	};
	
	/**
	 * Returns a new list with the names whose simple name starts with System or Basic first, then
	 * all the others, each group in its original order. For example, [a.Foo, a.BasicX, a.SystemY]
	 * gives [a.BasicX, a.SystemY, a.Foo]. A name without a dot is tested as a whole.
	 */
	public static List<String>  organizeFileName(List<String> original)
	{
		List<String> res = new ArrayList<String>();
		original.forEach
		(
			(n)->
			{
				int idx = n.lastIndexOf(".");
				String lastName = n.substring(idx + 1);
				if(lastName.startsWith("System") ||
						lastName.startsWith("Basic"))
				{
					res.add(n);
				}
			}
		);
		
		original.forEach
		(
			(n)->
			{
				int idx = n.lastIndexOf(".");
				String lastName = n.substring(idx + 1);
				if(!lastName.startsWith("System") &&
						!lastName.startsWith("Basic"))
				{
					res.add(n);
				}
			}
		);
		
		return res;
	}
	
	public static void processJarFile(File file,HashSet<String> processors)
	{
		if(file.isDirectory())
		{
			File[] files = file.listFiles();
			for(File f : files)
				processJarFile(f,processors);
		}
		else
		{
			String fileName = file.getName();
			if(!fileName.endsWith(".jar"))
				return;
			
			if(isSystemLibs(fileName))
				return;
			
			try(JarInputStream jis = new JarInputStream(new FileInputStream(file)))
			{		
				ZipEntry  zn = null;
				while((zn = jis.getNextEntry()) != null)
				{
					if(zn.isDirectory())
						continue;
					String className = zn.getName();
					
					int idx = className.lastIndexOf(".");
					if(idx == -1)
						continue;
					
					String ext = className.substring(idx+1);
					if(!ext.equals("class"))
						continue;
					
					// Turns the entry path into a binary class name, so "com/x/Foo.class" becomes
					// "com.x.Foo".
					className = className.substring(0, idx);	
					className = className.replaceAll("/", ".");
					
					Class clazz = null;
					try
					{
						// Class.forName loads and initialises the class with this class's loader.
						// Any failure, including linkage errors, just skips the entry.
						clazz = Class.forName(className);
					}catch (Throwable t)
					{continue;}
					
					if(clazz == null)
						continue;
					if(clazz.getName().equals(ProcessFinder.ABSTRACTPROCESSOR))
						continue;
					
					Class sc = clazz.getSuperclass();
					// Only direct subclasses qualify; a class that extends a subclass of
					// AbstractProcessores is not collected.
					if(sc == null || !sc.getName().equals(ProcessFinder.ABSTRACTPROCESSOR))
						continue;
					
					processors.add(className);
				}
				
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public static boolean isSystemLibs(String name)
	{
		for(String jarName : JARFILENAMES)
		{
			if(name.startsWith(jarName))
				return true;
		}
		
		return false;
	}
	
	

	/**
	 * Returns true only when the manifest's main section has between one and five attributes.
	 */
	public static boolean isCorrectJavaVersion(Manifest mf)
	{
		Attributes attrs = mf.getMainAttributes();
		if(attrs.size() > 5 || attrs.isEmpty())
			return false;
		return  true;
	}
	
	public static void processFile(File file,String packageName,HashSet<String> processors)
	{
		if(file.isDirectory())
		{
			File[] files = file.listFiles();
			for(File f : files)
			{
				// The dotted name grows with each directory below the starting one. Starting at a
				// classes root with "" gives "com.x.Foo.class" for com/x/Foo.class, and the
				// starting directory's own name is never included.
				String pn = packageName + ((packageName.length() > 0) ? "." : "") + f.getName();
				processFile(f,pn,processors);
			}
		}
		else
		{ 
			if(!file.getName().endsWith(".class"))
				return;
			String className = packageName;
			
			// Cuts at the last ".class", turning "com.x.Foo.class" into "com.x.Foo".
			int idx = className.lastIndexOf(".class");
			className = className.substring(0, idx);	
			
			Class clazz = null;
			try
			{
				clazz = Class.forName(className);
			}catch (Throwable e)
			{return;}
			
			
			if(clazz == null)
				return;
			if(clazz.getName().equals(ProcessFinder.ABSTRACTPROCESSOR))
				return;
			
			Class sc = clazz.getSuperclass();
			if(sc == null)
				return;
			
			if(!sc.getName().equals(ProcessFinder.ABSTRACTPROCESSOR))
				return;
			
			processors.add(className);
		}
	}
	
	/**
	 * Within each of the three groups, names follow the HashSet's iteration order, which is not
	 * sorted.
	 */
	public static List<String> generateProcessorList(HashSet<String> ps)
	{
		List<String>  res = new ArrayList<String>();
		ps.forEach( (p)->
		{
			int idx = p.lastIndexOf(".");
			String className = p.substring(idx+1);
			if(className.startsWith("Table"))
			{
				res.add(p);
			}
		});
		
		ps.forEach( (p)->
		{
			int idx = p.lastIndexOf(".");
			String className = p.substring(idx+1);
			if(className.startsWith("System"))
			{
				res.add(p);
			}
		});
		
		
		ps.forEach( (p)->
		{
			int idx = p.lastIndexOf(".");
			String className = p.substring(idx+1);
			if(!className.startsWith("System") && 
					!className.startsWith("Table"))
			{
				res.add(p);
			}
		});
		
		return res;
	}
	
	public static void testProcessJarFile(File file,HashSet<String> processors)
	{
		if(file.isDirectory())
		{
			File[] files = file.listFiles();
			for(File f : files)
				testProcessJarFile(f,processors);
		}
		else
		{
			String fileName = file.getName();
			if(!fileName.endsWith(".jar"))
				return;
			
			if(isSystemLibs(fileName))
				return;
			
			System.out.println(fileName);
			try(JarInputStream jis = new JarInputStream(new FileInputStream(file)))
			{
				
				// getManifest returns null for a jar without a manifest. The resulting exception
				// is caught below, and the jar is passed over without the closing name print.
				Manifest mf = jis.getManifest();
				Attributes attrs = mf.getMainAttributes();
				if(!isCorrectJavaVersion(mf))
				{	
					jis.close();
					return;
				}
				attrs.keySet().forEach
				(( name)->
				{
					Object val = attrs.getValue(name.toString());
					System.out.println("name: " + name + " value: " + val);
				});
				System.out.println("=============================================================");
			
			}catch (Throwable e)
			{return;}
			
			
			
			
			System.out.println(file.getName());
		}
	}
	/**
	 * Runs the manifest dump on a fixed local library directory and prints the elapsed
	 * milliseconds; any error is swallowed.
	 */
	public static void main(String[] args)
	{

		try
		{
			
			long time1 = System.currentTimeMillis();
			testProcessJarFile
			(new File("C:\\Users\\Administrator\\workspace\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp0\\wtpwebapps\\ECMCProject\\WEB-INF\\lib"),
			new HashSet<String>());
			long time2 = System.currentTimeMillis();
			
			System.out.println(time2-time1);
			
		}catch(Throwable e)
		{}
		
	}
}
