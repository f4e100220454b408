/*
 * Keeps a "thumbs" subdirectory of scaled JPEG copies beside a directory of pictures, and each
 * thumbnail has the same file name as its source, which is how the methods pair them. makeThumbs
 * lists a picture directory resolved against the request's base path and loads each eligible file
 * through load. It hands each image to makeThumb, which shrinks it with resizeImage or scaleImage
 * (both end in copy) and writes it with writeJpeg. deleteUnneededThumbs removes thumbnails that
 * have no matching picture, and the rotate methods rewrite a picture a quarter turn round and
 * delete its thumbnail. Load and write failures are printed and swallowed, not thrown.
 */
package web;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.CMMException;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Images
   {
   /**
    * Redraws the whole source at width by height with bilinear interpolation into a new
    * TYPE_INT_RGB image, which has no alpha channel.
    */
   private static BufferedImage copy(BufferedImage image,int width,int height)
      {
      BufferedImage newImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics2D=newImage.createGraphics();
      graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics2D.drawImage(image,0,0,width,height,null);
      return newImage;
      }

   /**
    * The directory is used exactly as passed, not resolved against a base path as makeThumbs does.
    */
   public static void deleteThumb(
      String directory,
      String filename
      )
      {
      File file=new File
         (
         directory+File.separatorChar+"thumbs"+File.separatorChar+filename
         );

      if (file.exists())
         file.delete();
      }

   /**
    * Deletes each thumbnail whose name matches no entry in the picture directory. It returns
    * quietly when the thumbs directory cannot be listed.
    */
   public static void deleteUnneededThumbs(String directory,Request request)
      {
      directory=request.getBaseFilePath().append(directory).toString();

      String[] picture_files=new File(directory).list();
      File thumbs_dir=new File
         (
         directory+File.separatorChar+"thumbs"
         );

      String[] thumb_files=thumbs_dir.list();

      if (thumb_files==null)
         return;

      // binarySearch needs a sorted array; a negative result means the name is absent.
      Arrays.sort(picture_files);

      for (String thumb_file : thumb_files)
         if (Arrays.binarySearch(picture_files,thumb_file)<0)
            new File
            (
            directory+File.separatorChar+"thumbs"+
            File.separatorChar+thumb_file
            ).delete();
      }

   /**
    * Returns null instead of throwing on I/O errors and on unchecked CMMException from color
    * handling; ImageIO.read also returns null for unrecognised formats, so callers check for null.
    */
   public static BufferedImage load(String file_path)
      {
      try
         {
         return ImageIO.read(new File(file_path));
         }
      catch (CMMException e)
         {
         System.out.println
            (
            "exception loading "+file_path+
            ": "+e.toString()
            );

         return null;
         }
      catch (IOException e)
         {
         System.out.println
            (
            "exception loading "+file_path+
            ": "+e.toString()
            );

         return null;
         }
      }

   /**
    * Writes pictures_dir/thumbs/filename and creates thumbs if needed. With size_is_max_side the
    * longer side is capped at size; otherwise the width becomes exactly size.
    */
   public static void makeThumb
      (
      BufferedImage image,
      String pictures_dir,
      String filename,
      int size,
      boolean size_is_max_side
      )
      {
      if (image==null)
         {
         System.out.println
            (
            "makeThumb: null image "+filename
            );

         return;
         }

      FilePathStringBuilder new_file_path=new FilePathStringBuilder(pictures_dir);
      new_file_path.append("thumbs");

      File thumbs_dir=new File(new_file_path.toString());

      if (!thumbs_dir.exists())
         thumbs_dir.mkdirs();

      new_file_path.append(filename);

      // Example: 800x600 with size 200 and size_is_max_side false scales by 200/800=0.25 to
      // 200x150; narrower images are enlarged.
      image=size_is_max_side?
         Images.resizeImage(image,size):
         Images.scaleImage(image,(double)size/image.getWidth());

      Images.writeJpeg(image,new_file_path.toString());
      }

   /**
    * A file is skipped if its name starts with '.', is thumbs itself or ends in lower-case .tif.
    * With only_missing_thumbs it is also skipped when a thumbnail of that name exists.
    */
   public static void makeThumbs
      (
      String directory,
      int size,
      boolean size_is_max_side,
      boolean only_missing_thumbs,
      Request request
      )
      {
      directory=request.getBaseFilePath().append(directory).toString();

      String[] picture_files=new File(directory).list();

      File thumbs_dir=new File(directory+"/thumbs");

      if (!thumbs_dir.exists())
         thumbs_dir.mkdir();

      String[] thumb_files=thumbs_dir.list();

      if (thumb_files==null)
         return;

      Arrays.sort(thumb_files);

      for (String picture_file : picture_files)
         {
         if
            (

            (picture_file.charAt(0)!='.') &&
            !picture_file.equals("thumbs") &&
            !picture_file.endsWith(".tif") &&

            (!only_missing_thumbs||
               (Arrays.binarySearch(thumb_files,picture_file)<0))
            )
            {
            BufferedImage image=Images.load(directory+"/"+picture_file);
            if (image!=null)
               Images.makeThumb(image,directory,picture_file,size,size_is_max_side);
            }
         }
      }

   /**
    * Makes the longer side max_side, keeping the aspect ratio; an image already within bounds is
    * returned as is, uncopied. Example: 800x600 with 200 gives 200x150; 1000x333 with 100
    * truncates to 100x33.
    */
   public static BufferedImage resizeImage
      (
      BufferedImage image,
      int max_side
      )
      {
      int image_width=image.getWidth();
      int image_height=image.getHeight();
      int new_width,new_height;

      if ((image_width<=max_side) && (image_height<=max_side))
         return image;

      if (image_width==image_height)
         new_height=new_width=max_side;
      else if (image_width>image_height)
         {
         new_width=max_side;
         double ratio=(double)max_side/image_width;
         new_height=(int)(image_height*ratio);
         }
      else
         {
         new_height=max_side;
         double ratio=(double)max_side/image_height;
         new_width=(int)(image_width*ratio);
         }

      return copy(image,new_width,new_height);
      }

   /**
    * Maps pixel (i,j) to (height-1-j,i) in a height-by-width image, so the top-left pixel ends
    * top-right. It overwrites the same path as JPEG and deletes the stale thumbnail; read errors
    * propagate.
    */
   public static void rotateClockwise
      (
      String directory,
      String filename,
      int thumb_size
      )
      throws IOException
      {
      String file_path=directory+File.separatorChar+filename;
      BufferedImage image=ImageIO.read(new File(file_path));
      int width=image.getWidth();
      int height=image.getHeight();
      BufferedImage new_image=new BufferedImage(height,width,image.getType());

      for (int i=0;i<width;i++)
         for (int j=0;j<height;j++)
            new_image.setRGB(height-1-j,i,image.getRGB(i,j));

      writeJpeg(new_image,file_path);
      deleteThumb(directory,filename);
      }

   /**
    * Maps (i,j) to (j,width-1-i), so the top-left pixel ends bottom-left.
    */
   public static void rotateCounterclockwise
      (
      String directory,
      String filename,
      int thumb_size
      )
      throws IOException
      {
      String file_path=directory+File.separatorChar+filename;
      BufferedImage image=ImageIO.read(new File(file_path));
      int width=image.getWidth();
      int height=image.getHeight();
      BufferedImage new_image=new BufferedImage(height,width,image.getType());

      for (int i=0;i<width;i++)
         for (int j=0;j<height;j++)
            new_image.setRGB(j,width-1-i,image.getRGB(i,j));

      writeJpeg(new_image,file_path);
      deleteThumb(directory,filename);
      }

   public static BufferedImage scaleImage
      (
      BufferedImage image,
      double scale
      )
      {
      return copy(image,(int)(image.getWidth()*scale),(int)(image.getHeight()*scale));
      }

   /**
    * Encodes at quality 1.0, the highest, without forcing baseline tables, and replaces any
    * existing file; errors are only printed.
    */
   public static void writeJpeg(BufferedImage image,String file_path)
      {
      try (BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file_path)))
         {
         JPEGImageEncoder encoder=JPEGCodec.createJPEGEncoder(out);
         JPEGEncodeParam param=encoder.getDefaultJPEGEncodeParam(image);
         param.setQuality(1.0f,false);
         encoder.setJPEGEncodeParam(param);
         encoder.encode(image);
         }
      catch (FileNotFoundException ex)
         {
         System.out.println("FileNotFound: "+file_path);
         }
      catch (ImageFormatException ex)
         {
         System.out.println("ImageFormatException: "+file_path);
         System.out.println(ex);
         }
      catch (IOException ex)
         {
         System.out.println("IOException: "+file_path);
         System.out.println(ex);
         }
      }
   }
