/*
 * Draws and drives a vertically scrolling menu of byte-string rows under an optional wrapped
 * title. The first paint call measures the title and rows, fixes the view size, the visible row
 * count and the scroll position, and sets initialized; until then handleKey returns false without
 * moving anything. Each handleKey call takes a key bitmask, moves selectedIndex and scrollTop, and
 * starts a short cooldown. paint reads that cooldown and its flags to light arrows and to pause
 * the bouncing selection arrows. getItemHeight and getItemWidth measure plain text, progress-bar
 * and toggle rows, and paint lays each one out from the same packed byte record.
 */
package unnamed;

import app.ui.Widget;
import javax.microedition.lcdui.Graphics;

public final class ScrollList implements Widget {
   private int viewWidth;
   private int viewHeight;
   public int fontId;
   /**
    * Title text in font fontId; null draws no title. On the first paint it is wrapped at spaces if
    * it is wider than the space given.
    */
   public byte[] text;
   /**
    * One byte string per row; for type 1 and 2 rows it is the packed record that paint parses.
    * paint draws nothing while this is null.
    */
   public byte[][] items;
   /**
    * Row kind per item index: 0 is text, 1 is a progress bar and 2 is a toggle. Null treats every
    * row as text, and any other value gives a zero-size row that draws nothing.
    */
   public byte[] itemTypes;
   private int scrollTop;
   /**
    * Copy of items.length that only updateItemCount sets; handleKey's wrapping and paint's clamps
    * read it.
    */
   private int itemCount;
   /**
    * Rows drawn at once. A value of 0 before the first paint means as many as fit, and a positive
    * value is an upper limit.
    */
   public int visibleCount;
   public int selectedIndex;
   boolean hidden = false;
   public int textAnchor;
   public boolean stretchRows;
   public int rowAlign;
   public boolean inset = false;
   public int textAlign;
   public int listAlign;
   public int itemAlign;
   public int titleAlign;
   public boolean focused = false;
   public boolean titled;
   public boolean highlighted = false;
   public int paddingX;
   public int paddingY;
   public int currentFont;
   private int textWidth;
   private int textHeight;
   private int maxItemWidth;
   private int contentHeight;
   private boolean initialized;
   /**
    * Outward shift of the selection arrows, bouncing between 0 and 5.
    */
   private int arrowOffset;
   private int arrowDirection = 1;
   private byte[] leftArrow = new byte[]{60};
   private byte[] rightArrow = new byte[]{62};
   private boolean rightActive;
   private boolean leftActive;
   /**
    * Number of handleKey calls left before keys are read again. A confirm press or setPressed sets
    * it to 3 and a move sets it to 2.
    */
   private int cooldown = 0;
   private boolean upActive;
   private boolean downActive;
   /**
    * Byte offsets where each wrapped title line ends. It starts with three slots and grows by one
    * slot at a time.
    */
   private int[] lineBreaks = new int[3];
   /**
    * Number of entries in lineBreaks; the title has lineCount + 1 lines.
    */
   private short lineCount;

   /**
    * Call this after replacing items, since navigation wraps and clamps against itemCount rather
    * than items.length.
    */
   public final void updateItemCount() {
      this.itemCount = this.items.length;
   }

   /**
    * Returns true only on the call where a confirm press's cooldown runs out. A press with bit 16
    * sets the cooldown to 3, the next three calls count it down 2, 1, 0, and the last of them
    * returns true. Keys are ignored while the cooldown runs. Bits 1 and 2 move the selection up
    * and down, wrapping at the ends.
    */
   public final boolean handleKey(int keys) {
      if(this.hidden) {
         return false;
      } else {
         Screen.update();
         boolean triggered = false;
         if(!this.initialized) {
            return false;
         } else {
            if(this.cooldown == 0) {
               // Confirm lights both arrows, and only both being lit when the cooldown ends counts
               // as a trigger.
               if((keys & 16) != 0) {
                  this.cooldown = 3;
                  this.leftActive = true;
                  this.rightActive = true;
               } else if((keys & 1) != 0) {
                  --this.selectedIndex;
                  this.cooldown = 2;
                  this.upActive = true;
                  this.downActive = false;
                  // Wrapping from the first row to the last also jumps the window to the end of
                  // the list.
                  if(this.selectedIndex < 0) {
                     this.selectedIndex = this.itemCount - 1;
                     this.scrollTop = this.itemCount - this.visibleCount;
                  }
               } else if((keys & 2) != 0) {
                  ++this.selectedIndex;
                  this.cooldown = 2;
                  this.upActive = false;
                  this.downActive = true;
                  if(this.selectedIndex > this.itemCount - 1) {
                     this.selectedIndex = 0;
                     this.scrollTop = 0;
                  }
               }

               // With more than two visible rows the selection is kept one row inside the window
               // by moving the window one step. For example, with visibleCount 5 and scrollTop 0,
               // selecting row 4 exceeds 0 + 5 - 2 = 3, so scrollTop becomes 1 and row 4 is second
               // from the bottom.
               if(this.visibleCount > 2) {
                  if(this.selectedIndex < this.scrollTop + 1) {
                     --this.scrollTop;
                     if(this.scrollTop < 0) {
                        this.scrollTop = 0;
                     }
                  } else if(this.selectedIndex > this.scrollTop + this.visibleCount - 2) {
                     ++this.scrollTop;
                     if(this.scrollTop + this.visibleCount > this.itemCount) {
                        this.scrollTop = this.itemCount - this.visibleCount;
                     }
                  }
               } else {
                  // With one or two rows the window starts at the selection, clamped so it does
                  // not run past the last item.
                  this.scrollTop = this.selectedIndex;
                  if(this.scrollTop < 0) {
                     this.scrollTop = 0;
                  } else if(this.scrollTop + this.visibleCount > this.itemCount) {
                     this.scrollTop = this.itemCount - this.visibleCount;
                  }
               }
            } else {
               // At zero every highlight clears. The return value is true only if both arrows were
               // lit.
               --this.cooldown;
               if(this.cooldown <= 0) {
                  this.cooldown = 0;
                  if(this.leftActive && this.rightActive) {
                     triggered = true;
                  }

                  this.leftActive = false;
                  this.rightActive = false;
                  this.upActive = false;
                  this.downActive = false;
               }
            }

            return triggered;
         }
      }
   }

   /**
    * Draws the list inside maxWidth by maxHeight from (x, y). Align bits 1 and 2 centre or
    * right-align the view, and bits 4 and 8 centre or bottom-align it; for right or bottom
    * alignment, x or y is that edge. The first call fixes the layout for these bounds and never
    * redoes it, because initialized is set to true only here.
    */
   public final void paint(Graphics graphics, int x, int y, int maxWidth, int maxHeight, int align) {
      if(this.hidden) {
         return;
      }
      if(this.items == null) {
         return;
      }
      // A focused inset list gives up 10 pixels on each side.
      if(this.focused && this.inset) {
         x += 10;
         maxWidth -= 20;
      }

      int left = x;
      int top = y;
      if(!this.initialized) {
         this.initialized = true;
         if(this.text != null) {
            this.textWidth = BitmapFont.getTextWidth(this.fontId, this.text);
            this.textHeight = BitmapFont.getLineHeight(this.fontId);
            // Wrapping runs only when the whole title is too wide for a single line.
            if(this.textWidth > maxWidth) {
               // wrap the text at spaces
               this.lineCount = 0;
               int lineStart = 0;
               int lastSpace = 0;

               // Checks each space and the final byte. When the text from lineStart to this point
               // no longer fits, the line breaks at the previous space and the next line starts
               // there. For example, with spaces at 5, 11 and 17, if the text up to 11 fits but
               // the text up to 17 does not, a break is recorded at 11.
               for(int i = 0; i < this.text.length; ++i) {
                  if(i == this.text.length - 1 || this.text[i] == 32) {
                     if(BitmapFont.measureText(this.fontId, this.text, lineStart, i) > maxWidth) {
                        // Grows lineBreaks to exactly one more slot and copies the old breaks into
                        // it.
                        if(this.lineCount >= this.lineBreaks.length) {
                           int[] oldBreaks = this.lineBreaks;
                           int oldLength = this.lineBreaks.length;
                           this.lineBreaks = new int[this.lineCount + 1];

                           for(int j = 0; j < oldLength; ++j) {
                              this.lineBreaks[j] = oldBreaks[j];
                           }
                        }

                        this.lineBreaks[this.lineCount] = lastSpace;
                        lineStart = lastSpace;
                        ++this.lineCount;
                     }

                     lastSpace = i;
                  }
               }
            }

            // A titled list is at least screen-wide and at least 20 pixels high, so it can hold
            // the banner.
            if(this.titled) {
               this.textWidth = Math.max(this.textWidth, Screen.width);
               this.textHeight = Math.max(this.textHeight, 20);
            }

            // Adds one line height for each break to the single line already counted.
            if(this.lineCount > 0) {
               this.textHeight += BitmapFont.getLineHeight(this.fontId) * this.lineCount;
            }
         }

         int maxRowWidth = 0;
         int rowsHeight = 0;
         int fitCount = 0;

         // Fits rows from scrollTop downward until the next row would exceed maxHeight. fitCount
         // ends as the index just past the last row that fits.
         for(int i = this.scrollTop; i < this.items.length; ++i) {
            int h = this.getItemHeight(i);
            if(h == -1) {
               h = maxHeight - rowsHeight;
            }

            if(rowsHeight + h > maxHeight) {
               break;
            }

            rowsHeight += h;
            maxRowWidth = Math.max(maxRowWidth, this.getItemWidth(i));
            fitCount = i + 1;
         }

         this.maxItemWidth = maxRowWidth;
         this.contentHeight = rowsHeight;
         if(this.visibleCount == 0) {
            this.visibleCount = fitCount;
         } else {
            this.visibleCount = Math.min(this.visibleCount, fitCount);
            int visibleHeight = 0;

            // Recomputes the height over only the rows that will be drawn.
            for(int m = this.scrollTop; m < this.scrollTop + this.visibleCount; ++m) {
               visibleHeight += this.getItemHeight(m);
            }

            this.contentHeight = visibleHeight;
         }

         if(this.visibleCount < 1) {
            this.visibleCount = 1;
         }

         if(this.lineCount > 0) {
            this.viewHeight += BitmapFont.getLineHeight(this.fontId) * this.lineCount;
         }

         this.viewWidth = Math.max(this.textWidth, this.maxItemWidth);
         this.viewHeight = this.textHeight + this.contentHeight;
         this.viewWidth = Math.min(maxWidth, this.viewWidth);
         this.viewHeight = Math.min(maxHeight, this.viewHeight);
         // Starts the window at the selection, clamped the same way as in handleKey so the last
         // window ends at the last item.
         this.scrollTop = this.selectedIndex;
         if(this.scrollTop < 0) {
            this.scrollTop = 0;
         } else if(this.scrollTop + this.visibleCount > this.itemCount) {
            this.scrollTop = this.itemCount - this.visibleCount;
         }
      }

      // Shifts right by half the spare width. For example, maxWidth 200 and viewWidth 120 move
      // left by 40.
      if((align & 1) != 0) {
         left += maxWidth - this.viewWidth >> 1;
      } else if((align & 2) != 0) {
         left -= this.viewWidth;
      }

      if((align & 4) != 0) {
         top += maxHeight - this.viewHeight >> 1;
      } else if((align & 8) != 0) {
         top -= this.viewHeight;
      }

      int textX = left;
      int rowY = top;
      // The frame extends 15 pixels beyond the view on every side.
      if(this.focused) {
         int frameLeft = left - 15;
         int frameRight = frameLeft + this.viewWidth + 30;
         int frameTop = top - 15;
         int frameBottom = frameTop + this.viewHeight + 30;
         Drawing.drawFrame(graphics, frameLeft, frameTop, frameRight - frameLeft, frameBottom - frameTop);
      }

      if(this.text != null) {
         if((this.textAlign & 1) != 0) {
            textX += this.viewWidth - this.textWidth >> 1;
         } else if((this.textAlign & 2) != 0) {
            textX += this.viewWidth - this.textWidth;
         }

         int barY = rowY;
         // The banner is 20 pixels high and is placed within the title height according to
         // titleAlign bits 4 and 8.
         if(this.titled) {
            if((this.titleAlign & 4) != 0) {
               barY += this.textHeight - 20 >> 1;
            } else if((this.titleAlign & 8) != 0) {
               barY += this.textHeight - 20;
            }

            Drawing.drawBanner(graphics, barY, 20);
         }

         int anchorX = textX;
         int anchorY = rowY;
         // Anchor values match the Graphics anchor constants: 1 is HCENTER, 8 is RIGHT, 2 is
         // VCENTER and 32 is BOTTOM.
         int anchor = 0;
         if((this.textAnchor & 1) != 0) {
            anchorX += this.textWidth >> 1;
            anchor = 1;
         } else if((this.textAnchor & 2) != 0) {
            anchorX += this.textWidth;
            anchor = 8;
         }

         if((this.textAnchor & 4) != 0) {
            anchorY += this.textHeight >> 1;
            anchor |= 2;
            // A centred title on a banner moves up one pixel.
            if(this.titled) {
               --anchorY;
            }
         } else if((this.textAnchor & 8) != 0) {
            anchorY += this.textHeight;
            anchor |= 32;
         }

         if(this.lineCount > 0) {
            int start = 0;
            // The block of lineCount + 1 lines sits on the anchor as one line would: its first line
            // moves up by half the extra lines when centred and by all of them at the bottom.
            int lineHeight = BitmapFont.getLineHeight(this.fontId);
            int extraHeight = lineHeight * this.lineCount;
            int firstY = anchorY - ((anchor & 2) != 0 ? extraHeight >> 1 : (anchor & 32) != 0 ? extraHeight : 0);

            // Each line runs from the previous break to its own break, and the final call draws
            // from the last break to the end.
            for(short line = 0; line < this.lineCount; ++line) {
               BitmapFont.drawTextAligned(this.fontId, graphics, this.text, start, this.lineBreaks[line], anchorX, firstY + lineHeight * line, anchor);
               start = this.lineBreaks[line];
            }

            BitmapFont.drawTextAligned(this.fontId, graphics, this.text, start, this.text.length, anchorX, firstY + extraHeight, anchor);
         } else {
            BitmapFont.drawText(this.fontId, graphics, this.text, anchorX, anchorY, anchor);
         }

         // Rows begin below the whole title block.
         rowY += this.textHeight;
      }

      // The list block, sized to the widest row, is placed inside the view according to listAlign.
      int listX = left;
      if((this.listAlign & 1) != 0) {
         listX += this.viewWidth - this.maxItemWidth >> 1;
      } else if((this.listAlign & 2) != 0) {
         listX += this.viewWidth - this.maxItemWidth;
      }

      int listWidth = this.maxItemWidth;
      int itemY = rowY;
      int arrowLeft = 0;
      int arrowRight = 0;
      int arrowY = 0;

      // Draws visibleCount rows from scrollTop and records where the selected row's arrows go:
      // beside the text of a text row, or beside the centre text of the other kinds.
      for(int index = this.scrollTop; index < this.scrollTop + this.visibleCount; ++index) {
         int rowTop = itemY;
         int itemWidth = this.getItemWidth(index);
         int itemHeight = this.getItemHeight(index);
         int savedFont = this.currentFont;
         // The selected row uses font 3 when the list is focused or highlighted. Its size was
         // measured just above with the previous font, and that font is restored after the row.
         if((this.focused || this.highlighted) && index == this.selectedIndex) {
            this.currentFont = 3;
         }

         int type = 0;
         if(this.itemTypes != null) {
            type = this.itemTypes[index];
         }

         if(type == 0) {
            // Draws a 20-pixel banner behind the text, placed in the row height according to
            // rowAlign.
            if(this.stretchRows) {
               if((this.rowAlign & 4) != 0) {
                  rowTop += itemHeight - 20 >> 1;
               } else if((this.rowAlign & 8) != 0) {
                  rowTop += itemHeight - 20;
               }

               Drawing.drawBanner(graphics, rowTop, 20);
            }

            // These default to the extents of left-aligned text and are replaced below for centred
            // or right-aligned text.
            arrowLeft = listX;
            arrowRight = listX + BitmapFont.getTextWidth(this.currentFont, this.items[index]);
            int itemX = listX;
            int itemTextY = itemY;
            int anchor = 0;
            if((this.itemAlign & 1) != 0) {
               itemX += listWidth >> 1;
               anchor = 1;
               int textW = BitmapFont.getTextWidth(this.currentFont, this.items[index]);
               arrowLeft = itemX - (textW >> 1);
               arrowRight = itemX + (textW >> 1);
            } else if((this.itemAlign & 2) != 0) {
               itemX += listWidth;
               anchor = 8;
               arrowLeft = itemX - BitmapFont.getTextWidth(this.currentFont, this.items[index]);
               arrowRight = itemX;
            }

            if((this.itemAlign & 4) != 0) {
               itemTextY += itemHeight >> 1;
               if(this.stretchRows) {
                  --itemTextY;
               }

               anchor |= 2;
            } else if((this.itemAlign & 8) != 0) {
               itemTextY += itemHeight;
               anchor |= 32;
            }

            arrowY = itemTextY;
            BitmapFont.drawText(this.currentFont, graphics, this.items[index], itemX, itemTextY, anchor);
            itemY += itemHeight;
         } else if(type == 1) {
            // progress bar: [value, len, left text, len, right text, len, center text]
            byte progress = this.items[index][0];
            // Record lengths are read as signed bytes, so each part must be 0 to 127 bytes long.
            byte[] leftText = new byte[this.items[index][1]];
            System.arraycopy(this.items[index], 2, leftText, 0, leftText.length);
            int offset = 2 + leftText.length;
            byte[] rightText = new byte[this.items[index][offset++]];
            System.arraycopy(this.items[index], offset, rightText, 0, rightText.length);
            offset += rightText.length;
            byte[] centerText = new byte[this.items[index][offset++]];
            System.arraycopy(this.items[index], offset, centerText, 0, centerText.length);
            // The bar group is centred in the list, with labels at its two ends and the bar
            // between them, 2 pixels from each label.
            int leftX = listX + (listWidth - itemWidth) / 2;
            int barX = leftX + BitmapFont.getTextWidth(this.currentFont, leftText) + 2;
            int rightX = leftX + itemWidth - BitmapFont.getTextWidth(this.currentFont, rightText) - 2;
            int centerWidth = BitmapFont.getTextWidth(this.currentFont, centerText);
            int textH = BitmapFont.getLineHeight(this.currentFont);
            int centerX = listX + (listWidth >> 1);
            // Anchor 17 is TOP|HCENTER: the centre text takes the row's first line, and the arrows
            // bracket it.
            BitmapFont.drawText(this.currentFont, graphics, centerText, centerX, rowTop, 17);
            arrowLeft = centerX - (centerWidth >> 1);
            arrowRight = centerX + (centerWidth >> 1);
            arrowY = rowTop + (textH >> 1);
            // The labels take a second line one pixel lower, and anchor 20 is TOP|LEFT.
            int labelY = rowTop + (BitmapFont.getLineHeight(this.currentFont) + 1);
            itemY += BitmapFont.getLineHeight(this.currentFont) + 1;
            BitmapFont.drawText(this.currentFont, graphics, leftText, leftX, labelY, 20);
            BitmapFont.drawText(this.currentFont, graphics, rightText, rightX + 2, labelY, 20);
            // The 5-pixel bar is centred vertically on the label line.
            int barY = labelY + (BitmapFont.getLineHeight(this.currentFont) - 5 >> 1);
            int barWidth = rightX - barX;
            drawBox(graphics, barX, barY, barWidth, 5);
            // The fill covers the inner rows from barX + 1 to barX + fillEnd. For example,
            // barWidth 80 and progress 50 give fillEnd 39.
            if(progress > 0) {
               int fillEnd = barWidth * progress / 100 - 1;
               // Rows 1 and 4 of the bar take one colour, and rows 2 and 3 take another.
               graphics.setColor(12451839);
               graphics.drawLine(barX + 1, barY + 1, barX + fillEnd, barY + 1);
               graphics.drawLine(barX + 1, barY + 4, barX + fillEnd, barY + 4);
               graphics.setColor(8716287);
               graphics.drawLine(barX + 1, barY + 2, barX + fillEnd, barY + 2);
               graphics.drawLine(barX + 1, barY + 3, barX + fillEnd, barY + 3);
            }

            // In total this row advances itemY by the line height plus 31.
            itemY += 30;
         } else if(type == 2) {
            // toggle: [state, len, left text, len, right text, len, center text]
            boolean checked = this.items[index][0] != 0;
            byte[] leftText = new byte[this.items[index][1]];
            System.arraycopy(this.items[index], 2, leftText, 0, leftText.length);
            int offset = 2 + leftText.length;
            byte[] rightText = new byte[this.items[index][offset++]];
            System.arraycopy(this.items[index], offset, rightText, 0, rightText.length);
            offset += rightText.length;
            byte[] centerText = new byte[this.items[index][offset++]];
            System.arraycopy(this.items[index], offset, centerText, 0, centerText.length);
            int centerWidth = BitmapFont.getTextWidth(this.currentFont, centerText);
            int textH = BitmapFont.getLineHeight(this.currentFont);
            int centerX = listX + (listWidth >> 1);
            BitmapFont.drawText(this.currentFont, graphics, centerText, centerX, rowTop, 17);
            arrowLeft = centerX - (centerWidth >> 1);
            arrowRight = centerX + (centerWidth >> 1);
            arrowY = rowTop + (textH >> 1);
            // Centres the left text, a 24-pixel gap holding the 20-pixel switch, and the right
            // text as one group.
            int labelX = listX + (listWidth - (24 + BitmapFont.getTextWidth(this.currentFont, leftText) + BitmapFont.getTextWidth(this.currentFont, rightText)) >> 1);
            int labelY = rowTop + (BitmapFont.getLineHeight(this.currentFont) + 1);
            itemY += BitmapFont.getLineHeight(this.currentFont) + 1;
            BitmapFont.drawText(this.currentFont, graphics, leftText, labelX, labelY, 20);
            int switchX = labelX + (BitmapFont.getTextWidth(this.currentFont, leftText) + 2);
            int switchY = labelY + (BitmapFont.getLineHeight(this.currentFont) - 5 >> 1);
            drawBox(graphics, switchX, switchY, 20, 8);
            // The 14-pixel knob sits 1 pixel in from the switch's left edge when off, and 6 pixels
            // in (20 - 14) when on.
            int knobX = checked ? switchX + 20 - 14 : switchX + 1;
            Drawing.mainSprite.drawPart(graphics, 24, 37, 14, 7, knobX, switchY + 1, 20);
            // The right text starts 2 pixels after the 20-pixel box.
            switchX += 22;
            BitmapFont.drawText(this.currentFont, graphics, rightText, switchX, labelY, 20);
            itemY += 30;
         }

         this.currentFont = savedFont;
         if(index == this.selectedIndex) {
            // Bounces arrowOffset 0, 1, …, 5 and back to 0, one step per paint while no cooldown
            // runs, so the arrows pulse outward and back.
            if(this.cooldown <= 0) {
               if(this.arrowDirection == 1) {
                  ++this.arrowOffset;
                  if(this.arrowOffset >= 5) {
                     this.arrowDirection = -1;
                  }
               } else if(this.arrowDirection == -1) {
                  --this.arrowOffset;
                  if(this.arrowOffset <= 0) {
                     this.arrowDirection = 1;
                  }
               }
            }

            // A lit side is drawn in font 3.
            int leftFont = this.currentFont;
            int rightFont = this.currentFont;
            if(this.leftActive) {
               leftFont = 3;
            }

            if(this.rightActive) {
               rightFont = 3;
            }

            // Focused lists draw the arrows as one-glyph texts. Other lists use 11 by 11 sprite
            // cells, taking the cell 11 pixels lower when lit, with the right arrow 3 pixels
            // further out.
            if(this.focused) {
               BitmapFont.drawText(leftFont, graphics, this.leftArrow, arrowLeft - this.arrowOffset, arrowY, 10);
               BitmapFont.drawText(rightFont, graphics, this.rightArrow, arrowRight + this.arrowOffset, arrowY, 6);
            } else {
               if(this.leftActive) {
                  Drawing.mainSprite.drawPart(graphics, 0, 11, 11, 11, arrowLeft - this.arrowOffset, arrowY, 10);
               } else {
                  Drawing.mainSprite.drawPart(graphics, 0, 0, 11, 11, arrowLeft - this.arrowOffset, arrowY, 10);
               }

               if(this.rightActive) {
                  Drawing.mainSprite.drawPart(graphics, 33, 11, 11, 11, arrowRight + this.arrowOffset + 3, arrowY, 6);
               } else {
                  Drawing.mainSprite.drawPart(graphics, 33, 0, 11, 11, arrowRight + this.arrowOffset + 3, arrowY, 6);
               }
            }
         }
      }

      // Scroll indicators appear only when some items are off screen. The up indicator sits just
      // above the view top and the down one just below its bottom, both centred on the given area
      // and lit while the move's cooldown runs.
      if(this.visibleCount < this.itemCount) {
         int upFrame = 0;
         if(this.upActive) {
            upFrame = 11;
         }

         Drawing.mainSprite.drawPart(graphics, 11, upFrame, 11, 11, x + (maxWidth >> 1), top, 33);
         int downFrame = 0;
         if(this.downActive) {
            downFrame = 11;
         }

         Drawing.mainSprite.drawPart(graphics, 22, downFrame, 11, 11, x + (maxWidth >> 1), top + this.viewHeight, 17);
      }
   }

   /**
    * Row height in currentFont. A text row is one line, at least 20 with stretchRows. Progress and
    * toggle rows are two lines plus one pixel, with the second line at least 5, plus 20; for
    * example, line height 10 gives 10 + 1 + 10 + 20 = 41. Other types give 0.
    */
   private final int getItemHeight(int index) {
      int height = 0;
      int type = 0;
      if(this.itemTypes != null) {
         type = this.itemTypes[index];
      }

      if(type == 0) {
         height = BitmapFont.getLineHeight(this.currentFont);
         if(this.stretchRows) {
            height = Math.max(height, 20);
         }
      } else if(type == 1) {
         height = BitmapFont.getLineHeight(this.currentFont) + 1 + Math.max(BitmapFont.getLineHeight(this.currentFont), 5);
         height += 20;
      } else if(type == 2) {
         height = BitmapFont.getLineHeight(this.currentFont) + 1 + Math.max(BitmapFont.getLineHeight(this.currentFont), 5);
         height += 20;
      }

      return height;
   }

   /**
    * Width a row needs. A text row is its text plus 10, screen-wide when stretched. A progress row
    * is a bar of a third of the screen capped at 100, plus 4 pixels of gaps and its two labels;
    * for example, Screen.width 240 gives an 80-pixel bar. A toggle row takes the larger of its
    * labels plus 24 and its centre text plus 30.
    */
   private final int getItemWidth(int index) {
      int width = 0;
      int type = 0;
      if(this.itemTypes != null) {
         type = this.itemTypes[index];
      }

      if(type == 0) {
         width = 0 + BitmapFont.getTextWidth(this.currentFont, this.items[index]) + 10;
         if(this.stretchRows) {
            width = Math.max(width, Screen.width);
         }
      } else if(type == 1) {
         int barSize = Math.min(Screen.width / 3, 100);
         // Parses the record the same way paint does.
         byte[] leftText = new byte[this.items[index][1]];
         System.arraycopy(this.items[index], 2, leftText, 0, leftText.length);
         int offset = 2 + leftText.length;
         byte[] rightText = new byte[this.items[index][offset++]];
         System.arraycopy(this.items[index], offset, rightText, 0, rightText.length);
         offset += rightText.length;
         byte[] centerText = new byte[this.items[index][offset++]];
         System.arraycopy(this.items[index], offset, centerText, 0, centerText.length);
         width = barSize + 2 + 2 + BitmapFont.getTextWidth(this.currentFont, leftText) + BitmapFont.getTextWidth(this.currentFont, rightText);
      } else if(type == 2) {
         byte[] leftText = new byte[this.items[index][1]];
         System.arraycopy(this.items[index], 2, leftText, 0, leftText.length);
         int offset = 2 + leftText.length;
         byte[] rightText = new byte[this.items[index][offset++]];
         System.arraycopy(this.items[index], offset, rightText, 0, rightText.length);
         offset += rightText.length;
         byte[] centerText = new byte[this.items[index][offset++]];
         System.arraycopy(this.items[index], offset, centerText, 0, centerText.length);
         width = Math.max(24 + BitmapFont.getTextWidth(this.currentFont, leftText) + BitmapFont.getTextWidth(this.currentFont, rightText), 30 + BitmapFont.getTextWidth(this.currentFont, centerText));
      }

      return width;
   }

   /**
    * Fills the box black, then draws a bevel: the top and left edges in one colour, and the right
    * and bottom edges, offset one pixel from the corner, in another. The edge lines reach x +
    * width and y + height.
    */
   private static final void drawBox(Graphics g, int x, int y, int width, int height) {
      g.setColor(0);
      g.fillRect(x, y, width, height);
      g.setColor(676448);
      g.drawLine(x, y, x + width, y);
      g.drawLine(x, y, x, y + height);
      g.setColor(4762558);
      g.drawLine(x + width, y + 1, x + width, y + height);
      g.drawLine(x + 1, y + height, x + width, y + height);
   }

   /**
    * Lights the right arrow when rightPressed is true and the left arrow otherwise, for three
    * frames. Only one side is set, so handleKey does not report a trigger when this cooldown ends.
    */
   public final void setPressed(boolean rightPressed) {
      this.cooldown = 3;
      this.leftActive = !rightPressed;
      this.rightActive = rightPressed;
   }

   public ScrollList() {
      // A visibleCount of 0 lets the first paint choose how many rows fit.
      this.visibleCount = 0;
      this.initialized = false;
      this.highlighted = false;
      this.hidden = false;
      this.inset = false;
   }
}
