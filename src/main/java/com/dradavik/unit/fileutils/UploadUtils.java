/*
 * Takes multipart file parts from a servlet request and saves them under a directory that the
 * caller supplies, with one variant each for a registration file, online-edit text, images, user
 * avatars, plain files, business attachments, instant-messaging files and instant-messaging audio.
 * Most variants call request.getParts(), skip parts for which getFileName finds no filename, check
 * the extension and write the part to disk. The extension is checked against a fixed pair, the
 * FileExt image list, or a comma-separated deny list through allowmime. The attachment variants
 * also insert an Attach row through AttachService and return the inserted rows. The variants that
 * keep the client's filename also require isInsideFolder to pass.
 */
package com.dradavik.unit.fileutils;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.Unit;
import com.dradavik.bean.file.Attach;
import com.dradavik.bean.sys.SysOrgConfig;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.account.UnitService;
import com.dradavik.service.file.AttachService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import net.coobird.thumbnailator.makers.ScaledThumbnailMaker;

import org.core136.common.SysRunConfig;
import org.core136.common.enums.FileExt;
import org.core136.common.retdataunit.RetDataTools;
import org.core136.common.utils.SysTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class UploadUtils
{
	/**
	 * The organisation id from configuration. Only sysRegist uses it, to look up the Unit passed
	 * to the registration check.
	 */
	@Value("${app.orgid}")
	private String orgid;

	@Autowired
	private AttachService attachService;

	@Autowired
	private AccountService accountService;

	@Autowired
	private UnitService unitService;

	public UploadUtils()
	{

	}

	/**
	 * 系统注册文件上传
	 *
	 * @param request
	 * @param targetpath
	 * @return
	 * @throws IOException
	 */
	public int sysRegist(HttpServletRequest request, String targetpath) throws IOException
	{
		// If getParts throws, the message goes to RetDataTools.Error and parts stays null, so the
		// method falls through to return 0.
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				// Only the first part with a filename is handled. It is written to sys/reg.lsq
				// under targetpath, and the method returns 1 right after, so later parts are
				// ignored.
				new File(targetpath + File.separator + "sys").mkdirs();
				part.write(targetpath + File.separator + "sys" + File.separator + "reg.lsq");
				Unit unit = new Unit();
				unit.setOrgId(orgid);
				// The registration state is computed from the configured unit, the number of org
				// configs and the total user count, then stored globally in SysRunConfig.
				unit = unitService.selectOne(unit);
				List<SysOrgConfig> sysOrgConfigsList = SysRunConfig.getSysOrgConfigList();
				int orgCount = sysOrgConfigsList.size();
				int accountCount = accountService.getAllUserCount();
				boolean isRegist = SysTools.isRegist(targetpath, unit, orgCount, accountCount);
				SysRunConfig.setIsRegist(isRegist);
				return 1;
			}
			// Reached only when every part had an empty filename.
			return 0;
		} else
		{
			return 0;
		}
	}

	/**
	 * 在线编辑上传使用
	 *
	 * @param request
	 * @param targetpath
	 * @return
	 * @throws UploadException
	 * @throws IOException
	 */
	public List<Attach> uploadXhtml(HttpServletRequest request, String targetpath) throws UploadException, IOException
	{
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		List<Attach> list = new ArrayList<Attach>();
		// The account is read once before the loop, and every record is stamped with its account
		// id and org id.
		Account account = accountService.getRedisAccount(request);
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				long fileSize = part.getSize();
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				// The extension is compared with its leading dot. Any part other than .txt or
				// .html throws and ends the loop, while parts already written stay on disk and in
				// the database.
				if (extName.equals(".txt") || extName.equals(".html"))
				{
					Attach upAttach = new Attach();
					// The file is stored under a random name, and the client's name is kept only
					// in oldName.
					String newname = SysTools.randFileName(oldName);
					upAttach.setAttachId(SysTools.getGUID());
					upAttach.setOldName(oldName);
					upAttach.setUpTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
					upAttach.setExtName(extName);
					upAttach.setFileSize(fileSize);
					upAttach.setNewName(newname);
					upAttach.setPath(targetpath + File.separator + newname);
					upAttach.setDelFlag("0");
					upAttach.setModules("xhtml");
					upAttach.setCreateAccount(account.getAccountId());
					upAttach.setOrgId(account.getOrgId());
					File f = new File(targetpath + File.separator);
					if (!f.exists())
					{
						f.mkdirs();
					}
					part.write(targetpath + File.separator + newname);
					// The part is written before the insert, so a failed insert leaves the file on
					// disk, but its record is left out of the returned list.
					if (attachService.insert(upAttach) > 0)
					{
						list.add(upAttach);
					}
				} else
				{
					throw new UploadException("0001", "非法的文件格式,文件上传失败!");
				}
			}
			return list;
		} else
		{
			return list;
		}
	}

	/**
	 * 图片上传
	 *
	 * @param request
	 * @param targetpath
	 * @return
	 * @throws IOException
	 */
	public String uploadImg(HttpServletRequest request, String targetpath) throws IOException
	{
		String returnData = "";
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				// Wrapping the extension in commas makes it match only a whole entry of the comma
				// list, not part of a longer one. For this to work, the list must start and end
				// with a comma.
				if (FileExt.getFileextmap().get("img").indexOf("," + extName + ",") > -1)
				{
					String newname = SysTools.randFileName(oldName);
					File f = new File(targetpath + File.separator);
					if (!f.exists())
					{
						f.mkdirs();
					}
					part.write(targetpath + File.separator + newname);
					// Non-image parts are skipped silently. The method returns the stored name of
					// the last accepted image, or "" if none was accepted.
					returnData = newname;
				}
			}
			return returnData;
		} else
		{
			return returnData;
		}
	}

	/**
	 * 用户头像上传
	 *
	 * @param request
	 * @param targetpath
	 * @return
	 * @throws IOException
	 */
	public int uploadHeadImg(HttpServletRequest request, String targetpath) throws IOException
	{
		int returnData = 0;
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		Account account = accountService.getRedisAccount(request);
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				if (FileExt.getFileextmap().get("img").indexOf("," + extName + ",") > -1)
				{
					String newname = SysTools.randFileName(oldName);
					// The account row is updated before the file is written. The file is written
					// only if the update changed a row, and returnData becomes 1 if any image got
					// that far.
					account.setHeadImg(newname);
					Example example = new Example(Account.class);
					// Limits the update to the row with this accountId and orgId.
					example.createCriteria().andEqualTo("accountId", account.getAccountId()).andEqualTo("orgId", account.getOrgId());
					if (accountService.updateAccount(account, example) > 0)
					{
						File f = new File(targetpath + File.separator);
						if (!f.exists())
						{
							f.mkdirs();
						}
						part.write(targetpath + File.separator + newname);
						returnData = 1;
					}
				}
			}
			return returnData;
		} else
		{
			return returnData;
		}
	}

	/**
	 * 文件上传
	 * 返回值: 1 已写入, 2 文件已存在, 3 无上传内容, 4 文件类型不允许
	 *
	 * @param parts
	 * @param notallow
	 * @param targetpath
	 * @return
	 * @throws IOException
	 */
	public int uploadFile(Collection<Part> parts, String notallow, String targetpath) throws IOException
	{
		// The result reflects only the last part processed. It is 3 only for an empty or null
		// collection, and 0 when every part lacked a filename.
		int returnData = 0;
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				// The client's own filename is kept here, so it must resolve inside targetpath. An
				// existing file is never overwritten; it yields 2 instead.
				if (allowmime(notallow, extName) && isInsideFolder(targetpath, oldName))
				{
					File f = new File(targetpath + File.separator + oldName);
					if (!f.exists())
					{
						part.write(targetpath + File.separator + oldName);
						returnData = 1;
					} else
					{
						returnData = 2;
					}
				} else
				{
					returnData = 4;
				}
			}
			return returnData;
		} else
		{
			returnData = 3;
			return returnData;
		}
	}

	/**
	 * 业务文件上传
	 *
	 * @param request
	 * @param notallow
	 * @param targetpath
	 * @return
	 * @throws UploadException
	 * @throws IOException
	 */
	public List<Attach> upload(HttpServletRequest request, String notallow, String targetpath) throws UploadException, IOException
	{
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		List<Attach> list = new ArrayList<Attach>();
		Account account = accountService.getRedisAccount(request);
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				long fileSize = part.getSize();
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				// notallow is a deny list: any extension not listed is accepted.
				if (allowmime(notallow, extName))
				{
					Attach upAttach = new Attach();
					String newname = SysTools.randFileName(oldName);
					upAttach.setAttachId(SysTools.getGUID());
					upAttach.setOldName(oldName);
					upAttach.setUpTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
					upAttach.setExtName(extName);
					upAttach.setFileSize(fileSize);
					upAttach.setNewName(newname);
					upAttach.setPath(targetpath + File.separator + newname);
					upAttach.setDelFlag("0");
					// The module name comes from the request's "module" parameter and may be null.
					upAttach.setModules(request.getParameter("module"));
					upAttach.setCreateAccount(account.getAccountId());
					upAttach.setOrgId(account.getOrgId());
					File f = new File(targetpath + File.separator);
					if (!f.exists())
					{
						f.mkdirs();
					}
					part.write(targetpath + File.separator + newname);
					if (attachService.insert(upAttach) > 0)
					{
						list.add(upAttach);
					}
				} else
				{
					throw new UploadException("0001", "非法的文件格式,文件上传失败!");
				}
			}
			return list;
		} else
		{
			return list;
		}
	}

	/**
	 * Returns false only when the extension exactly equals one entry of the comma-split list. For
	 * example, with notallow ".exe,.bat", ".exe" is rejected, but ".EXE" and an entry written as "
	 * .bat" (with a space) do not match, since nothing is trimmed or case-folded.
	 */
	public static boolean allowmime(String notallow, String mimetype)
	{
		List<String> notAllowList = Arrays.asList(notallow.split(","));
		if (notAllowList.contains(mimetype))
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Both paths are canonicalised, so ".." segments and symlinks are resolved first. With
	 * targetpath /data/up, the name "../x.txt" resolves to /data/x.txt, which is not under the
	 * base, so the result is false. The name "." resolves to the base itself and is also rejected.
	 */
	private static boolean isInsideFolder(String targetpath, String name) throws IOException
	{
		File base = new File(targetpath + File.separator).getCanonicalFile();
		File target = new File(targetpath + File.separator + name).getCanonicalFile();
		return target.toPath().startsWith(base.toPath()) && !target.equals(base);
	}

	/**
	 * Extracts the filename from the part's Content-Disposition header, which must read exactly
	 * "form-data; name=\"...\"; filename=\"...\"" in that order and spacing. Group 3 is the
	 * filename. Plain form fields have no filename attribute, so they return "" and every caller
	 * skips them.
	 */
	public static String getFileName(Part part)
	{
		String fname = "";
		String hvalue = part.getHeader("Content-Disposition");
		Pattern pattern = Pattern.compile("(form-data; name=\"(.*?)\"; filename=\"(.*?)\")");
		Matcher mach = pattern.matcher(hvalue);
		if (mach.find())
		{
			fname = mach.group(3);
		}
		return fname;
	}

	/**
	 * 即时通信文件上传
	 *
	 * @param request
	 * @param account
	 * @param notallow
	 * @param targetpath
	 * @return
	 * @throws UploadException
	 * @throws IOException
	 */
	public List<Attach> ImUpload(HttpServletRequest request, Account account, String notallow, String targetpath) throws UploadException, IOException
	{
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		List<Attach> list = new ArrayList<Attach>();
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				if (allowmime(notallow, extName))
				{
					Attach upAttach = new Attach();
					String newname = SysTools.randFileName(oldName);
					upAttach.setAttachId(SysTools.getGUID());
					upAttach.setOldName(oldName);
					upAttach.setUpTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
					upAttach.setExtName(extName);
					upAttach.setFileSize(part.getSize());
					upAttach.setNewName(newname);
					upAttach.setPath(targetpath + File.separator + newname);
					upAttach.setDelFlag("0");
					upAttach.setModules(request.getParameter("module"));
					upAttach.setCreateAccount(account.getAccountId());
					upAttach.setOrgId(account.getOrgId());
					File f = new File(targetpath + File.separator);
					if (!f.exists())
					{
						f.mkdirs();
					}
					part.write(targetpath + File.separator + newname);
					if (attachService.insert(upAttach) > 0)
					{
						list.add(upAttach);
					}
					// After the write, the stored file is reopened to check whether it is an
					// image. If it is, half-scale and quarter-scale copies are saved next to it:
					// "abc.png" gives "abc_mid.png" and "abc_low.png". Only the first two
					// dot-separated pieces of the name are used.
					InputStream imf = new FileInputStream(upAttach.getPath());
					if (FileTools.isImage(imf))
					{
						BufferedImage img = ImageIO.read(new File(upAttach.getPath()));
						BufferedImage midbi = new ScaledThumbnailMaker().scale(0.5d).imageType(BufferedImage.TYPE_3BYTE_BGR).make(img);
						BufferedImage lowbi = new ScaledThumbnailMaker().scale(0.25d).imageType(BufferedImage.TYPE_3BYTE_BGR).make(img);
						String[] filesNameArr = newname.split("\\.");
						String midFileName = filesNameArr[0] + "_" + "mid" + "." + filesNameArr[1];
						String lowFileName = filesNameArr[0] + "_" + "low" + "." + filesNameArr[1];
						// substring(1) drops the leading dot, so ".png" becomes the ImageIO format
						// name "png".
						ImageIO.write(midbi, extName.substring(1, extName.length()), new File(targetpath + File.separator + midFileName));
						ImageIO.write(lowbi, extName.substring(1, extName.length()), new File(targetpath + File.separator + lowFileName));
					}
				} else
				{
					throw new UploadException("0001", "非法的文件格式,文件上传失败!");
				}
			}
			return list;
		} else
		{
			return list;
		}
	}

	/**
	 * 即时通信音频上传处理
	 *
	 * @param request
	 * @param account
	 * @param notallow
	 * @param targetpath
	 * @return
	 * @throws UploadException
	 * @throws IOException
	 */
	public List<Attach> ImAudioUpload(HttpServletRequest request, Account account, String notallow, String targetpath) throws UploadException, IOException
	{
		Collection<Part> parts = null;
		try
		{
			parts = request.getParts();
		} catch (IOException e)
		{
			RetDataTools.Error(e.getMessage());
		} catch (ServletException e)
		{
			RetDataTools.Error(e.getMessage());
		}
		List<Attach> list = new ArrayList<Attach>();
		if (parts != null && parts.size() > 0)
		{
			Iterator<Part> it = parts.iterator();
			while (it.hasNext())
			{
				Part part = it.next();
				String fullName = getFileName(part);
				if ("".equals(fullName))
				{
					continue;
				}
				String oldName = getFileName(part);
				String extName = SysTools.getExtName(oldName);
				if (allowmime(notallow, extName) && isInsideFolder(targetpath, oldName))
				{
					Attach upAttach = new Attach();
					// The attachment id is the client's filename without its last extension, so
					// "rec123.amr" gives "rec123". The file is also stored under the client's
					// name, which is why isInsideFolder is checked above.
					upAttach.setAttachId(oldName.substring(0, oldName.lastIndexOf(".")));
					upAttach.setOldName(oldName);
					upAttach.setUpTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
					upAttach.setExtName(extName);
					upAttach.setFileSize(part.getSize());
					upAttach.setNewName(oldName);
					upAttach.setPath(targetpath + File.separator + oldName);
					upAttach.setDelFlag("0");
					upAttach.setModules(request.getParameter("module"));
					upAttach.setCreateAccount(account.getAccountId());
					upAttach.setOrgId(account.getOrgId());
					File f = new File(targetpath + File.separator);
					if (!f.exists())
					{
						f.mkdirs();
					}
					part.write(targetpath + File.separator + oldName);
					if (attachService.insert(upAttach) > 0)
					{
						list.add(upAttach);
					}
				} else
				{
					throw new UploadException("0001", "非法的文件格式,文件上传失败!");
				}
			}
			return list;
		} else
		{
			return list;
		}
	}

}
